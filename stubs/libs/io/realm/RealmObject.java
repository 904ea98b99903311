// Stand-in for Realm's Java API (io.realm.RealmObject): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Only the members the app calls.
package io.realm;

/** Base of the stored model classes. */
public abstract class RealmObject implements RealmModel {
    /** Removes this object from the store; must run inside a transaction. */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    /** True while this object is in the store. */
    public final boolean isValid() {
        // An object made with new is not valid here; Realm calls unmanaged objects valid.
        return Realm.contains(this);
    }
}
