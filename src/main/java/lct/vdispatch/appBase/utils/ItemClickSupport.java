/*
 * Routes row clicks of a RecyclerView to one OnItemClickListener. The attach listener gives each
 * row that attaches a shared click listener, which maps the clicked view back to its adapter
 * position. addTo and removeFrom find the instance through the view tag. setOnItemClickListener
 * may be called at any time, because the listener is read again on each click.
 */
package lct.vdispatch.appBase.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import lct.vdispatch.appBase.R;

/**
 * Item clicks for a RecyclerView: a click listener is set on each attached row. The instance is
 * kept in the view's tag R.id.item_click_support, so addTo returns the same one each time.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener == null)
                return;
            // The clicked view is a row itself, since the click listener is only set on attached
            // children.
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
            // NO_POSITION, e.g. for a row whose item was just removed, drops the click rather than
            // reporting a stale index.
            int position = holder == null ? RecyclerView.NO_POSITION : holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Set on every attach, so recycled rows that come back get it too.
            view.setOnClickListener(mOnClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            view.removeOnChildAttachStateChangeListener(support.mAttachListener);
            // Clearing the tag lets a later addTo build a fresh instance; null is returned when
            // none was attached.
            view.setTag(R.id.item_click_support, null);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
