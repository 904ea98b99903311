/*
 * Shows and tracks one trip: it loads the trip from Realm by objectId, polls the trip-details
 * service in a Handler-driven loop, and reacts each time the stored trip changes. Poll responses
 * are saved through AppDataHelper, while an async Realm query on the same objectId feeds changes
 * through onTripDetailsChangedCore into onTripDetailsChanged, which finishes or moves on according
 * to the trip status. onStart builds the handler, first poll and listener, and onStop tears them
 * down, so polling only runs while the activity is started. cancelTrip sends a cancel request and
 * writes the returned status into the stored trip.
 */
package lct.vdispatch.appBase.activities.trackingTrip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.Arrays;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseLCSActivity;
import lct.vdispatch.appBase.busServices.AppDataHelper;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCancelRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCancelResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.gcm.GcmHelper;
import lct.vdispatch.appBase.utils.DateTimeHelper;
import lct.vdispatch.appBase.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseTrackingTripActivity extends BaseLCSActivity
{
    /**
     * Both message codes lead to startTripDetailsCall; the first schedules the next poll after a
     * call ends, the second fires when a call has run past the timeout.
     */
    private final int MSG_START_TRIP_DETAILS_CALL = 1001;
    private final int MSG_CANCEL_AND_START_TRIP_DETAILS_CALL = 1002;

    /**
     * The details call in flight, cancelled before each new call and on stop or destroy, so at
     * most one runs at a time.
     */
    private Call<TripDetailsResponseModel> mLastTripDetailsTripCall;

    /**
     * Poll interval and per-call timeout in milliseconds, taken from the user settings with
     * fallbacks set at the end of onCreate.
     */
    private int mTrackTripTimerMillis;
    private int mTrackTripTimeoutMillis;

    /**
     * Async query on the trip's objectId and its listener; both exist only between onStart and
     * onStop.
     */
    private RealmResults<Trip> mRealmResults;
    private RealmChangeListener<RealmResults<Trip>> mRealmResultsRealmChangeListener;
    private TripDetailsRequestModel mTripDetailsRequestModel;
    private Handler mHandler;
    private Trip mTrip;
    /**
     * Kept apart from mTrip so cancelTrip's transaction can re-query the trip on another Realm
     * instance.
     */
    private Long mTripObjectId;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // -1 means no id; saved state is read before the intent extra so a recreated activity
        // reopens the same trip.
        long objectId = -1;

        if (savedInstanceState != null)
            objectId = savedInstanceState.getLong("objectId", -1);

        if (objectId < 0)
            objectId = getIntent().getLongExtra("objectId", -1);

        if (objectId >= 0)
            mTrip = getRealmForView().where(Trip.class).equalTo("objectId", objectId).findFirst();


        // Without a trip or its server id nothing can be polled or cancelled, so the activity
        // finishes before the request model and timings are set.
        if (mTrip == null || TextUtils.isEmpty(mTrip.getId()))
        {
            finish();
            return;
        }


        mTripObjectId = objectId;

        mTripDetailsRequestModel = new TripDetailsRequestModel();
        mTripDetailsRequestModel.init(this);
        mTripDetailsRequestModel.id = mTrip.getId();
        mTripDetailsRequestModel.fields = Arrays.asList("drivers", "trip", "prices", "comment", "rate");


        SettingsResponse settings = UserService.getInstance().getSettings();

        if (settings != null)
        {
            if (settings.track_trip_timer_millis != null)
                mTrackTripTimerMillis = settings.track_trip_timer_millis;

            if (settings.track_trip_timeout_millis != null)
                mTrackTripTimeoutMillis = settings.track_trip_timeout_millis;
        }

        // A missing or non-positive setting falls back, e.g. a timer of 0 becomes 15000 ms and a
        // null timeout becomes 30000 ms.
        if (mTrackTripTimerMillis <= 0)
            mTrackTripTimerMillis = 15000;

        if (mTrackTripTimeoutMillis <= 0)
            mTrackTripTimeoutMillis = 30000;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Created here because onStop sets it to null, and startTripDetailsCall calls
        // removeMessages on it, so it must exist before the first poll.
        if (mHandler == null)
            mHandler = new MyHandler();

        startTripDetailsCall();

        if (mRealmResults == null)
        {
            Realm realm = getRealmForView();

            // findAllAsync delivers its results later through the listener, not in this call.
            mRealmResults = realm.where(Trip.class).equalTo("objectId", mTrip.getObjectId()).findAllAsync();

            mRealmResultsRealmChangeListener = new MyRealmChangeListener();
            mRealmResults.addChangeListener(mRealmResultsRealmChangeListener);
        }

        // Shows the already loaded trip at once instead of waiting for the first listener
        // callback.
        if (mTrip != null)
            onTripDetailsChangedCore(mTrip);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A logged-out user cannot poll or cancel, so the screen closes.
        if (UserService.getInstance().getCurrentUser() == null)
            finish();

        GcmHelper.getInstance().registerPushNotification(this);
    }

    @Override
    protected void onStop()
    {
        // Cancels the call and drops pending poll messages and the listener so nothing runs while
        // stopped; onStart rebuilds all of them.
        stopLastTripDetailsCall();

        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_START_TRIP_DETAILS_CALL);
            mHandler.removeMessages(MSG_CANCEL_AND_START_TRIP_DETAILS_CALL);
            mHandler = null;
        }

        if (mRealmResults != null)
        {
            mRealmResults.removeChangeListener(mRealmResultsRealmChangeListener);
            mRealmResultsRealmChangeListener = null;
            mRealmResults = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Repeats onStop's cleanup; the null checks make a second pass do nothing.
        stopLastTripDetailsCall();

        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_START_TRIP_DETAILS_CALL);
            mHandler.removeMessages(MSG_CANCEL_AND_START_TRIP_DETAILS_CALL);
            mHandler = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back in onCreate so the same trip is loaded after recreation.
        if (mTrip != null)
            outState.putLong("objectId", mTrip.getObjectId());
    }

    /**
     * Returns null once the activity is finishing or destroyed, so subclasses get no trip from a
     * screen that is going away.
     */
    protected Trip getTrip()
    {
        if (isActivityFinishingOrDestroyed())
            return null;

        return mTrip;
    }

    protected Long getTripObjectId()
    {
        return mTripObjectId;
    }

    /**
     * Passes updates on only while the activity is started and not finishing, and prints
     * exceptions instead of throwing them out of the listener or onStart.
     */
    private void onTripDetailsChangedCore(Trip trip)
    {
        try
        {
            if (!isActivityStarted())
                return;


            if (isActivityFinishingOrDestroyed())
                return;

            onTripDetailsChanged(trip);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Status 10 runs the completion path; 11 and 6 show a toast, and 11, 6 and 12 clear the trip's
     * resume record and finish. Any other status asks the navigator for the activity matching the
     * trip, and this one finishes only when another was started.
     */
    protected void onTripDetailsChanged(Trip trip)
    {
        try
        {
            switch (trip.getStatus())
            {
                case 10:
                {
                    onTripCompleteSuccess();
                }
                break;

                case 11:
                {
                    Toast.makeText(this, R.string.tracking_trip_finish_cancelled_by_system, Toast.LENGTH_LONG).show();
                    TrackingTripNavigator.getInstance().clearResumeForTrip(this, trip);
                    finish();
                }
                break;

                case 6:
                {
                    Toast.makeText(this, R.string.tracking_trip_finish_not_found_passenger, Toast.LENGTH_LONG).show();
                    TrackingTripNavigator.getInstance().clearResumeForTrip(this, trip);
                    finish();
                }
                break;
                
                case 12:
                {
                    TrackingTripNavigator.getInstance().clearResumeForTrip(this, trip);
                    finish();
                }
                break;

                default:
                {
                    boolean started = TrackingTripNavigator.getInstance().startNextActivity(this, mTrip, false);

                    if (started)
                        finish();
                }
                break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The checks come first because a late listener update may arrive after the screen has stopped
     * or begun finishing.
     */
    protected void onTripCompleteSuccess()
    {
        if (!isActivityStarted())
            return;

        if (isFinishing())
            return;

        try
        {
            TrackingTripNavigator.getInstance().clearResumeForTrip(this, getTrip());
            Toast.makeText(this, R.string.complete_trip_thanks_message, Toast.LENGTH_LONG).show();
            finish();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The last call is cancelled before the guards, so even when no new call starts the old one is
     * dropped. Clearing both messages stops a stale timeout from the previous call firing against
     * this one. With defaults, a call at 0 s answered at 5 s schedules the next poll for 20 s;
     * that poll clears the timeout set for 30 s. With no answer, the timeout at 30 s restarts, and
     * the cancelled call's onFailure schedules nothing.
     */
    private void startTripDetailsCall()
    {
        if (isActivityFinishingOrDestroyed())
            return;

        stopLastTripDetailsCall();

        if (mTripDetailsRequestModel == null)
            return;

        if (mTrip == null)
            return;

        if (!isActivityStarted())
            return;

        final UserResponse currentUser = UserService.getInstance().getCurrentUser();

        if (currentUser == null)
        {
            finish();
            return;
        }

        mHandler.removeMessages(MSG_START_TRIP_DETAILS_CALL);
        mHandler.removeMessages(MSG_CANCEL_AND_START_TRIP_DETAILS_CALL);

        mLastTripDetailsTripCall = PlexsussServiceFactory.create(UserService.getInstance().getPrincipal(BaseTrackingTripActivity.this, currentUser)).tripDetails(mTripDetailsRequestModel);

        // Each response or failure, but for a cancelled call's, schedules the next poll after the
        // timer interval, so at most one call is in flight and polling stops once the activity is
        // no longer started.
        mLastTripDetailsTripCall.enqueue(new Callback<TripDetailsResponseModel>()
        {
            @Override
            public void onResponse(Call<TripDetailsResponseModel> call, Response<TripDetailsResponseModel> response)
            {
                try
                {
                    // Only a body whose code is 1 is saved; other responses still lead to the next
                    // poll.
                    if (response != null && response.body() != null && response.body().code == 1)
                        AppDataHelper.saveTripDetailsResponseModel(response.body());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    // Placed in finally so a failed save does not stop the polling loop.
                    if (isActivityStarted())
                        mHandler.sendEmptyMessageDelayed(MSG_START_TRIP_DETAILS_CALL, mTrackTripTimerMillis);
                }
            }

            @Override
            public void onFailure(Call<TripDetailsResponseModel> call, Throwable t)
            {
                if (isActivityStarted() && !call.isCanceled())
                    mHandler.sendEmptyMessageDelayed(MSG_START_TRIP_DETAILS_CALL, mTrackTripTimerMillis);
            }
        });

        // Restart the call if no response arrives within the timeout
        mHandler.sendEmptyMessageDelayed(MSG_CANCEL_AND_START_TRIP_DETAILS_CALL, mTrackTripTimeoutMillis);
    }

    /**
     * Cleared after cancel so a second stop does nothing.
     */
    private void stopLastTripDetailsCall()
    {
        if (mLastTripDetailsTripCall == null)
            return;

        mLastTripDetailsTripCall.cancel();
        mLastTripDetailsTripCall = null;
    }

    /**
     * Needs a logged-in user and a network connection; on success the stored trip gets the
     * server's status and the activity finishes.
     */
    protected void cancelTrip()
    {
        final UserResponse currentUser = UserService.getInstance().getCurrentUser();

        if (currentUser == null)
        {
            finish();
            return;
        }

        // The helper shows the error itself and returns true when there is no connection.
        if (DialogUtils.showErrorIfInternetNotAvailable(this))
            return;

        Principal principal = UserService.getInstance().getPrincipal(this, currentUser);
        TripCancelRequestModel requestModel = new TripCancelRequestModel();
        requestModel.init(this);
        requestModel.id = mTrip.getId();


        PlexsussServiceFactory.create(principal).tripCancel(requestModel).enqueue(new Callback<TripCancelResponseModel>()
        {
            @Override
            public void onResponse(Call<TripCancelResponseModel> call, Response<TripCancelResponseModel> response)
            {
                TripCancelResponseModel responseModel = response != null ? response.body() : null;

                // An empty body, a missing trip or status 0 leaves the stored trip and screen
                // unchanged.
                if (responseModel == null || responseModel.trip == null || responseModel.trip.status == 0)
                    return;

                // A separate default instance is opened for the write and closed in finally
                // however the transaction ends.
                final Realm realm = Realm.getDefaultInstance();

                try
                {
                    realm.executeTransaction(new Realm.Transaction()
                    {
                        @Override
                        public void execute(Realm realm)
                        {
                            TripResponse tripResponse = responseModel.trip;
                            // Re-queried by the saved objectId because this transaction runs on
                            // its own Realm instance, not the view's.
                            Trip trip = realm.where(Trip.class).equalTo("objectId", getTripObjectId()).findFirst();
                            trip.setStatus(tripResponse.status);

                            // cancelable is only overwritten when the server sends it.
                            if (tripResponse.cancelable != null)
                                trip.setCancelable(tripResponse.cancelable);

                            trip.setServerTime(DateTimeHelper.toMillisUtc(responseModel.server_time));
                            TrackingTripNavigator.getInstance().clearResumeForTrip(BaseTrackingTripActivity.this, trip);
                        }
                    });

                    // Runs only after the transaction has committed; an exception inside it skips
                    // finish and is printed.
                    if (!isActivityFinishingOrDestroyed())
                        finish();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    realm.close();
                }
            }

            @Override
            public void onFailure(Call<TripCancelResponseModel> call, Throwable t)
            {
                try
                {
                    // Any transport failure shows a generic error and leaves the trip unchanged.
                    DialogUtils.showErrorUnknown(BaseTrackingTripActivity.this);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }



    /**
     * Ignores messages once the activity is no longer started; both codes start a fresh call,
     * which cancels whatever call is still running.
     */
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (!isActivityStarted())
                return;

            switch (msg.what)
            {
                case MSG_START_TRIP_DETAILS_CALL:
                case MSG_CANCEL_AND_START_TRIP_DETAILS_CALL:
                {
                    startTripDetailsCall();
                }
                break;
            }
        }
    }

    /**
     * first(mTrip) keeps the current trip when the results are empty, so an empty result set still
     * re-routes the last known trip through onTripDetailsChangedCore.
     */
    private class MyRealmChangeListener implements RealmChangeListener<RealmResults<Trip>>
    {
        @Override
        public void onChange(RealmResults<Trip> realmResults)
        {
            if (realmResults != null)
                mTrip = realmResults.first(mTrip);

            onTripDetailsChangedCore(mTrip);
        }
    }
}
