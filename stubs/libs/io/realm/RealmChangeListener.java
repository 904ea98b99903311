// Stand-in for Realm's Java API (io.realm.RealmChangeListener): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Only the members the app calls.
package io.realm;

/** Called on the main looper after a committed change. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
