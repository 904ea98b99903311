package lct.vdispatch.appBase.activities.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.RealmResults;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.commonAdapters.RealmSwipeBaseAdapter;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.AppNumberFormats;
import lct.vdispatch.appBase.utils.DateTimeHelper;

/**
 * List adapter over live Realm results of finished trips: a row with date, from and to, price and
 * whether the trip was completed or cancelled. It redraws whenever the results change.
 */
public class HistoryAdapter extends RealmSwipeBaseAdapter<Trip> {

    public HistoryAdapter(Context context, RealmResults<Trip> data) {
        super(context, data);
    }

    /** The trip rows have no swipe actions. */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // attachToRoot is false because the list view adds the row itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_trip, parent, false);
    }

    @Override
    public void fillValues(int position, View view) {
        Trip trip = getItem(position);
        // Times are epoch millis read as UTC. The creation time stands in when there is no
        // departure time, and the date is blank only when both are missing.
        Long time = trip.getDepartureAt() != null ? trip.getDepartureAt() : trip.getCreatedAt();
        // The final price when known, else the estimate. The price is blank only when both are
        // missing.
        Double price = trip.getPrice() != null ? trip.getPrice() : trip.getEstimatePrice();
        ((TextView) view.findViewById(R.id.tvDate)).setText(time != null ? DateTimeHelper.fromMillisUtc(time).toString("MMM dd yyyy, hh:mm a") : null);
        ((TextView) view.findViewById(R.id.tvFrom)).setText(trip.getFromAddress());
        ((TextView) view.findViewById(R.id.tvTo)).setText(trip.getToAddress());
        ((TextView) view.findViewById(R.id.tvPrice)).setText(price != null ? AppNumberFormats.getCurrencyFormat().format(price) : null);
        ((TextView) view.findViewById(R.id.tvStatus)).setText(getStatusText(trip.getStatus()));
    }

    /** Statuses 11 and 12 are cancellations; the others listed in history are completed trips. */
    protected int getStatusText(Integer status) {
        // A null status counts as completed.
        return status != null && (status == 11 || status == 12) ? R.string.history_status_cancelled : R.string.history_status_completed;
    }
}
