package lct.vdispatch.appBase.activities.trackingTrip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import io.realm.Realm;
import io.realm.Sort;

import java.util.HashSet;
import java.util.Set;

import lct.vdispatch.appBase.activities.history.RidesFragment;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.dtos.Trip;

/**
 * Decides which tracking screen a trip needs and remembers (by objectId, in preferences) the trips
 * whose tracking has ended, so they are never resumed again.
 */
public class TrackingTripNavigator {
    private static final String PREFERENCE_NAME = "lct.app.activities.trackingTrip";
    private static final String CLEARED_KEY = "cleared_object_ids";

    private static final TrackingTripNavigator sInstance = new TrackingTripNavigator();

    public static TrackingTripNavigator getInstance() {
        return sInstance;
    }

    /**
     * Starts TrackDriverActivity for a trip that has not ended (status not 6, 9, 10, 11 or 12),
     * unless the caller already is that screen. When resuming, a cleared trip is skipped too.
     * Returns whether an activity was started.
     */
    public boolean startNextActivity(Activity activity, Trip trip, boolean isResuming) {
        // A trip with an ended status never gets a tracking screen, whoever asks.
        if (activity == null || trip == null || isEnded(trip.getStatus()))
            return false;

        // Prevents a second tracking screen from being stacked on top of this one.
        if (activity instanceof TrackDriverActivity)
            return false;

        // Only resuming looks at the cleared set; a freshly submitted trip always opens.
        if (isResuming && isCleared(activity, trip.getObjectId()))
            return false;

        Intent intent = new Intent(activity, TrackDriverActivity.class);
        intent.putExtra("objectId", trip.getObjectId());
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the tracking screen of the newest unfinished trip of the current user, if any.
     */
    public boolean resumePreviousTrip(Activity activity) {
        return findTripToResume(activity, true);
    }

    public boolean isResumePreviousTripNeeded(Activity activity) {
        return findTripToResume(activity, false);
    }

    /**
     * Remembers the trip as ended. Only reads the objectId, so it may run inside a Realm
     * transaction; a null trip is ignored.
     */
    public void clearResumeForTrip(Context context, Trip trip) {
        if (context == null || trip == null)
            return;

        SharedPreferences pref = getPref(context);
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        Set<String> ids = new HashSet<>(pref.getStringSet(CLEARED_KEY, new HashSet<String>()));
        ids.add(String.valueOf(trip.getObjectId()));
        // apply writes to disk in the background, but the new set is visible to later reads at
        // once.
        pref.edit().putStringSet(CLEARED_KEY, ids).apply();
    }

    //region Private Members

    /**
     * Looks over RidesFragment's query (trips that have not ended), newest first, for one that was
     * not cleared; with start set it opens its tracking screen while the Realm is still open.
     */
    private boolean findTripToResume(Activity activity, boolean start) {
        if (activity == null || UserService.getInstance().getCurrentUser() == null)
            return false;

        Realm realm = Realm.getDefaultInstance();
        try {
            // Highest objectId first. Only the first trip that is not cleared is considered.
            for (Trip trip : RidesFragment.getRidesQuery(activity, realm).sort("objectId", Sort.DESCENDING).findAll()) {
                if (!isCleared(activity, trip.getObjectId()))
                    return !start || startNextActivity(activity, trip, true);
            }
            return false;
        } finally {
            // The Realm closes after startActivity; the intent carries only the objectId, so no
            // managed object outlives it.
            realm.close();
        }
    }

    private static boolean isEnded(Integer status) {
        return status != null && (status == 6 || status == 9 || status == 10 || status == 11 || status == 12);
    }

    private static boolean isCleared(Context context, long objectId) {
        // Ids are stored as strings, because preferences only hold string sets.
        return getPref(context).getStringSet(CLEARED_KEY, new HashSet<String>()).contains(String.valueOf(objectId));
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    //endregion
}
