package lct.vdispatch.appBase.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Hands out primary keys for the classes it manages: one above the largest value stored in the
 * managed field, so keys start at 1 and are never negative. Call nextKey inside the transaction that
 * creates the object, so no other writer can take the same key.
 */
public class PrimaryKeyFactory {
    private static final PrimaryKeyFactory sInstance = new PrimaryKeyFactory();

    /**
     * A concurrent map, so manage and nextKey may run on different threads.
     */
    private final Map<Class<? extends RealmModel>, String> mKeyFields = new ConcurrentHashMap<>();

    public static PrimaryKeyFactory getInstance() {
        return sInstance;
    }

    /** Registers the key field of a class; returns this for chaining. */
    public PrimaryKeyFactory manage(Class<? extends RealmModel> clazz, String fieldName) {
        mKeyFields.put(clazz, fieldName);
        return this;
    }

    public long nextKey(Class<? extends RealmModel> clazz) {
        String fieldName = mKeyFields.get(clazz);
        if (fieldName == null)
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not managed by PrimaryKeyFactory");

        Realm realm = Realm.getDefaultInstance();
        try {
            // max is null when no objects of the class exist, so the first key is 1. Stored keys
            // 1, 2 and 7 give 8.
            Number max = realm.where(clazz).max(fieldName);
            return max == null ? 1 : max.longValue() + 1;
        } finally {
            // Closes only the instance opened in this method.
            realm.close();
        }
    }
}
