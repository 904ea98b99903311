// Stand-in for Realm's Java API (io.realm.OrderedRealmCollection): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Only the members the app calls.
package io.realm;

import java.util.List;

/** A list of stored objects, such as RealmResults. */
public interface OrderedRealmCollection<E> extends List<E> {
    E first(E defaultValue);

    boolean deleteAllFromRealm();

    boolean isValid();
}
