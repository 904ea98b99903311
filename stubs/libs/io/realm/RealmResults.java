// Stand-in for Realm's Java API (io.realm.RealmResults): Realm's native engine does not run on the
// JVM, so results are a live view that re-runs its query over the in-memory store on every access.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live query results: size, get and iteration always reflect the store (iteration walks a copy
 * taken when it starts). Listeners run on the main looper after each committed transaction.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final Realm mRealm;
    private final RealmQuery<E> mQuery;
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, RealmQuery<E> query) {
        mRealm = realm;
        mQuery = query;
    }

    @Override
    public E get(int location) {
        return mQuery.run().get(location);
    }

    @Override
    public int size() {
        return mQuery.run().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(mQuery.run()).iterator();
    }

    @Override
    public E first(E defaultValue) {
        List<E> list = mQuery.run();
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    /** Must run inside a transaction. Returns false when there was nothing to delete. */
    @Override
    public boolean deleteAllFromRealm() {
        List<E> list = mQuery.run();
        for (E e : list)
            Realm.remove(e);
        return !list.isEmpty();
    }

    @Override
    public boolean isValid() {
        return !mRealm.isClosed();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null)
            throw new IllegalArgumentException("Listener should not be null");
        // No looper check; Realm throws IllegalStateException when a listener is added off a
        // looper thread.
        mListeners.add(listener);
        Realm.watch(this, true);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty())
            Realm.watch(this, false);
    }

    /** Calls the listeners still registered when their turn comes. */
    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : mListeners)
            if (mListeners.contains(listener))
                listener.onChange(this);
    }

    void clearListeners() {
        mListeners.clear();
    }
}
