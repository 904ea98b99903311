// Stand-in for Realm's Java API (io.realm.RealmMigration): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Never called: an in-memory store never migrates.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
