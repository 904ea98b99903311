// Stand-in for Realm's Java API (io.realm.RealmQuery): Realm's native engine does not run on the JVM,
// so a query is a filter over the in-memory store, reading fields by name through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND unless or() stands between them; beginGroup/endGroup nest.
 * Numbers compare by value whatever their boxed type (an Integer 5 equals a Long 5).
 */
public class RealmQuery<E> {
    private final Realm mRealm;
    private final Class<E> mClass;
    /** A group is a list of alternatives (OR); each alternative is a list of conditions (AND). */
    private final List<List<Predicate<Object>>> mRoot = newGroup();
    private final Deque<List<List<Predicate<Object>>>> mOpenGroups = new ArrayDeque<>();
    private Field mSortField;
    private Sort mSortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
        mOpenGroups.push(mRoot);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) { return compare(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Integer value) { return compare(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Long value) { return compare(fieldName, value, true); }
    public RealmQuery<E> equalTo(String fieldName, Boolean value) { return compare(fieldName, value, true); }
    public RealmQuery<E> notEqualTo(String fieldName, String value) { return compare(fieldName, value, false); }
    public RealmQuery<E> notEqualTo(String fieldName, Integer value) { return compare(fieldName, value, false); }
    public RealmQuery<E> notEqualTo(String fieldName, Long value) { return compare(fieldName, value, false); }
    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) { return compare(fieldName, value, false); }

    public RealmQuery<E> isNotNull(String fieldName) {
        final Field field = Realm.field(mClass, fieldName);
        return add(o -> Realm.get(field, o) != null);
    }

    public RealmQuery<E> beginGroup() {
        mOpenGroups.push(newGroup());
        return this;
    }

    public RealmQuery<E> or() {
        mOpenGroups.peek().add(new ArrayList<Predicate<Object>>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (mOpenGroups.size() < 2)
            throw new UnsupportedOperationException("endGroup() without beginGroup()");
        final List<List<Predicate<Object>>> group = mOpenGroups.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        mSortField = Realm.field(mClass, fieldName);
        mSortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(mRealm, this);
    }

    /** Like findAll, and the results' listeners are also called once on the main looper. */
    public RealmResults<E> findAllAsync() {
        // Results are complete at once here; Realm's async results read as empty until loaded.
        RealmResults<E> results = findAll();
        Realm.post(results);
        return results;
    }

    public E findFirst() {
        List<E> list = run();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The largest value of a numeric field among the matches, or null when nothing matches. */
    public Number max(String fieldName) {
        Field field = Realm.field(mClass, fieldName);
        Number max = null;
        for (E e : run()) {
            Number value = (Number) Realm.get(field, e);
            if (value != null && (max == null || order(value, max) > 0))
                max = value;
        }
        return max;
    }

    /** The current matches, read from the store now. */
    List<E> run() {
        List<E> list = new ArrayList<E>();
        synchronized (Realm.LOCK) {
            for (Object o : Realm.table(mClass))
                if (matches(mRoot, o))
                    list.add(mClass.cast(o));
        }
        if (mSortField != null) {
            final int sign = mSortOrder == Sort.DESCENDING ? -1 : 1;
            list.sort((a, b) -> sign * order(Realm.get(mSortField, a), Realm.get(mSortField, b)));
        }
        return list;
    }

    private RealmQuery<E> compare(String fieldName, final Object value, final boolean equal) {
        final Field field = Realm.field(mClass, fieldName);
        // A value of another type than the field just never matches; Realm throws
        // IllegalArgumentException on such a mismatch.
        return add(o -> same(Realm.get(field, o), value) == equal);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = mOpenGroups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<Predicate<Object>>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object o) {
        for (List<Predicate<Object>> alternative : group) {
            boolean all = true;
            for (Predicate<Object> condition : alternative)
                all &= condition.test(o);
            if (all)
                return true;
        }
        return false;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return order(a, b) == 0;
        return Objects.equals(a, b);
    }

    /** Nulls first; whole numbers compare as long, other numbers as double. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int order(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (isWhole(a) && isWhole(b))
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean isWhole(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
