// Stand-in for Realm's Java API (io.realm.Sort): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Sort orders.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
