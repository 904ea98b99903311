// Stand-in for Realm's Java API (io.realm.RealmConfiguration): Realm's native engine does not run on
// the JVM, so an in-memory store replaces it. The settings are ignored: it has no file to migrate.
package io.realm;

/** Schema version and migration of the default Realm. */
public class RealmConfiguration {
    private RealmConfiguration() {
    }

    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
