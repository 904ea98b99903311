// Stand-in for Realm's Java API (io.realm.DynamicRealm): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Only compiles the migration code, which never runs here.
package io.realm;

/** The untyped Realm a migration receives. */
public class DynamicRealm {
    private final RealmSchema mSchema = new RealmSchema();

    public RealmSchema getSchema() {
        return mSchema;
    }
}
