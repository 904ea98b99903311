/*
 * Reuses the HistoryAdapter row and the way it is filled, changing only which string resource the
 * status column shows.
 */
package lct.vdispatch.appBase.activities.history;

import android.content.Context;

import io.realm.RealmResults;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.dtos.Trip;

/**
 * List adapter over live Realm results of unfinished trips: the history row, with the trip's
 * current status.
 */
public class RidesAdapter extends HistoryAdapter {

    public RidesAdapter(Context context, RealmResults<Trip> data) {
        super(context, data);
    }

    @Override
    protected int getStatusText(Integer status) {
        // A trip with no status yet reads as still finding a driver, as does any status not listed
        // below; the parent's cancellation check is not made here, so 11 or 12 also fall to the
        // default.
        if (status == null)
            return R.string.trip_status_finding_a_driver;
        switch (status) {
            case 4: return R.string.track_driver_status_waiting_for_driver;
            case 5: return R.string.track_driver_status_at_passenger_location;
            case 7: case 8: return R.string.track_driver_status_has_been_pickup;
            default: return R.string.trip_status_finding_a_driver;
        }
    }
}
