// Stand-in for Realm's Java API (io.realm.RealmSchema): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Only compiles the migration code, which never runs here.
package io.realm;

/** The editable schema of a DynamicRealm. */
public class RealmSchema {
    public RealmObjectSchema get(String className) {
        // Never null here; Realm gives null for a class not in the schema.
        return new RealmObjectSchema();
    }
}
