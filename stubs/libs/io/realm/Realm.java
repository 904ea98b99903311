// Stand-in for Realm's Java API (io.realm.Realm): Realm's native storage engine does not run on the
// JVM, so this keeps one process-wide in-memory store of plain objects. Only the members the app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

/**
 * A handle on the shared store. Stored ("managed") objects are the instances themselves, so their
 * setters write straight into the store. Writes go through executeTransaction, one thread at a
 * time; after each commit the change listeners run on the main looper.
 */
public class Realm {
    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> sStore = new HashMap<>();
    private static final Set<RealmResults<?>> sWatched = Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    private static RealmConfiguration sDefaultConfiguration;
    private boolean mClosed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (sDefaultConfiguration == null)
            throw new IllegalStateException("Call Realm.init(Context) and setDefaultConfiguration() first.");
        // Each call gives a new handle usable from any thread; Realm throws IllegalStateException
        // when an instance is used off the thread that opened it.
        return new Realm();
    }

    /** Runs the transaction now on this thread; an exception is rethrown and nothing is rolled back. */
    public void executeTransaction(Transaction transaction) {
        if (Thread.holdsLock(LOCK))
            throw new IllegalStateException("The Realm is already in a write transaction.");
        synchronized (LOCK) {
            transaction.execute(this);
        }
        final List<RealmResults<?>> watched;
        synchronized (LOCK) {
            watched = new ArrayList<RealmResults<?>>(sWatched);
        }
        for (RealmResults<?> results : watched)
            post(results);
    }

    /**
     * No closed check: this still reads after close(), where Realm throws IllegalStateException.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    /** For classes without a @PrimaryKey field. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        if (primaryKeyField(clazz) != null)
            throw new RealmException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        return add(clazz, null, null);
    }

    /** For classes with a @PrimaryKey field: the new object gets the given key, which must be unused. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKeyField(clazz);
        if (key == null)
            throw new RealmException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        return add(clazz, key, primaryKeyValue);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    /** Empties the whole store (inside a transaction), e.g. between tests. */
    public void deleteAll() {
        checkInTransaction();
        sStore.clear();
    }

    /** Also drops the change listeners of the results read through this instance. */
    public void close() {
        mClosed = true;
        synchronized (LOCK) {
            for (RealmResults<?> results : new ArrayList<RealmResults<?>>(sWatched)) {
                if (results.mRealm == this) {
                    results.clearListeners();
                    sWatched.remove(results);
                }
            }
        }
    }

    public boolean isClosed() {
        return mClosed;
    }

    //region Store internals (package-private)

    private <E> E add(Class<E> clazz, Field key, Object keyValue) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot create " + clazz.getName(), e);
        }
        List<Object> table = table(clazz);
        if (key != null) {
            for (Object other : table) {
                if (RealmQuery.same(get(key, other), keyValue))
                    throw new RealmException("Primary key value already exists: " + keyValue);
            }
            try {
                key.set(object, keyValue);
            } catch (IllegalAccessException e) {
                throw new RealmException("Cannot set the primary key", e);
            }
        }
        table.add(object);
        return object;
    }

    static List<Object> table(Class<?> clazz) {
        List<Object> table = sStore.get(clazz);
        if (table == null)
            sStore.put(clazz, table = new ArrayList<Object>());
        return table;
    }

    static void remove(Object object) {
        checkInTransaction();
        if (!table(object.getClass()).removeIf(o -> o == object))
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
    }

    static boolean contains(Object object) {
        synchronized (LOCK) {
            for (Object o : table(object.getClass()))
                if (o == object)
                    return true;
            return false;
        }
    }

    static void watch(RealmResults<?> results, boolean on) {
        synchronized (LOCK) {
            if (on)
                sWatched.add(results);
            else
                sWatched.remove(results);
        }
    }

    static void post(final RealmResults<?> results) {
        new Handler(Looper.getMainLooper()).post(results::notifyListeners);
    }

    /** Holding LOCK means being inside this thread's executeTransaction. */
    private static void checkInTransaction() {
        if (!Thread.holdsLock(LOCK))
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + field.getName(), e);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    //endregion
}
