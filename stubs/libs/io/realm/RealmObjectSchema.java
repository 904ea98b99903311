// Stand-in for Realm's Java API (io.realm.RealmObjectSchema): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Only compiles the migration code, which never runs here.
package io.realm;

/** The schema of one class; the changes are accepted and ignored. */
public class RealmObjectSchema {
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }
}
