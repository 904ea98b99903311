package lct.vdispatch.appBase.commonAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * List adapter over a live Realm collection; the list refreshes after each committed change.
 * Rows are made by generateView once and bound by fillValues on every getView. There is no swipe
 * library: a row's actions (e.g. delete) are plain visible views.
 */
public abstract class RealmSwipeBaseAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final OrderedRealmCollection<T> mData;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmSwipeBaseAdapter(Context context, OrderedRealmCollection<T> data) {
        mContext = context;
        mData = data;
        // Only RealmResults gets a listener; other ordered collections such as a RealmList do not
        // refresh the list by themselves.
        if (data instanceof RealmResults) {
            ((RealmResults) data).addChangeListener(new RealmChangeListener() {
                @Override
                public void onChange(Object results) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /** The id of the row's swipe container view (kept for the row layouts; unused here). */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public int getCount() {
        // Null data shows an empty list, so getItem is never asked for a row.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows move; BaseAdapter reports no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view skips generateView, so fillValues must set every value it shows or the
        // old row's values remain.
        View view = convertView != null ? convertView : generateView(position, parent);
        fillValues(position, view);
        return view;
    }
}
