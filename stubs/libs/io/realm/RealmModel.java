// Stand-in for Realm's Java API (io.realm.RealmModel): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Marker for storable classes.
package io.realm;

/** Marks a class the store can hold. */
public interface RealmModel {
}
