/*
 * Builds and submits one trip booking from the session data passed in the intent, which must carry
 * a pickup place or the screen closes at once. The payment method and the optional later departure
 * are the only state the user can change, and both are kept across recreation through the saved
 * instance state. The payment method comes back from SelectPaymentMethodActivity as an activity
 * result, and the departure comes from a date dialog followed by a time dialog. Every departure
 * value passes through setDepartureAt, which enforces the minimum lead time. Submitting sends a
 * create request through Retrofit; on success the returned trip is stored in Realm, handed to
 * TrackingTripNavigator and this screen finishes.
 */
package lct.vdispatch.appBase.activities.submitTrip;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import io.realm.Realm;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import lct.vdispatch.appBase.Const;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.payments.SelectPaymentMethodActivity;
import lct.vdispatch.appBase.activities.trackingTrip.TrackingTripNavigator;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCreateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCreateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripResponse;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.models.BookCabSessionData;
import lct.vdispatch.appBase.models.PaymentMethodInfo;
import lct.vdispatch.appBase.utils.AppNumberFormats;
import lct.vdispatch.appBase.utils.DateTimeHelper;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.PrimaryKeyFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms a booking from BookCabFragment: shows the route, vehicle type and estimate, lets the user
 * pick the payment method and a later departure, then creates the trip and opens its tracking.
 */
public class SubmitTripActivity extends BaseActivity {

    /**
     * Tags the payment picker launch so onActivityResult can tell its result apart from any other.
     */
    private static final int REQUEST_PAYMENT_METHOD = 1001;

    //region Extras

    public static Intent createIntent(Context context, BookCabSessionData data) {
        // The "data" key must match the one onCreate reads back with getSerializableExtra.
        Intent intent = new Intent(context, SubmitTripActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    //endregion


    //region Properties

    private BookCabSessionData mData;
    /**
     * Null means no method is chosen yet, and submitting is refused with a toast until one is
     * picked.
     */
    private PaymentMethodInfo mPaymentMethod;
    /** UTC millis of a later departure; null books for now. */
    private Long mDepartureAt;

    /**
     * Cached so the update methods and the submit callbacks can reach the views without looking
     * them up again.
     */
    private TextView mTvPaymentMethod;
    private TextView mTvDepartureAt;
    private Button mBtnSubmit;

    //endregion


    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below, including the submit and save steps, reads mData.fromPlace without a
        // null check, so the screen closes here when it is missing.
        mData = (BookCabSessionData) getIntent().getSerializableExtra("data");
        if (mData == null || mData.fromPlace == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_submit_trip);
        mTvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        mTvDepartureAt = findViewById(R.id.tvDepartureAt);
        mBtnSubmit = findViewById(R.id.btnSubmit);

        ((TextView) findViewById(R.id.tvFromAddress)).setText(mData.fromPlace.address);
        ((TextView) findViewById(R.id.tvToAddress)).setText(mData.toPlace != null ? mData.toPlace.address : getString(R.string.trip_details_address_not_provided));
        ((TextView) findViewById(R.id.tvVehicleType)).setText(mData.vehicleType != null ? mData.vehicleType.name : null);
        ((TextView) findViewById(R.id.tvEstimate)).setText(mData.estimatePrice != null ? AppNumberFormats.getCurrencyFormat().format(mData.estimatePrice) : "?");

        // Settings may be null before the first app start answers; in that case cash stays allowed
        // and book-later stays visible.
        SettingsResponse settings = UserService.getInstance().getSettings();
        // A restored state wins over the default, so a recreated screen whose payment was still
        // null stays null rather than switching back to cash.
        if (savedInstanceState != null) {
            mPaymentMethod = (PaymentMethodInfo) savedInstanceState.getSerializable("payment");
            mDepartureAt = (Long) savedInstanceState.getSerializable("departure_at");
        } else if (settings == null || !settings.cash_disabled) {
            mPaymentMethod = PaymentMethodInfo.createCash();
        }

        // Boolean.TRUE.equals makes a null flag count as false, so the book-later row is hidden
        // only when the server explicitly disables it.
        if (settings != null && Boolean.TRUE.equals(settings.book_later_disabled))
            findViewById(R.id.lyBookLater).setVisibility(View.GONE);

        // Draws the initial or restored choices; a departure restored here has not been rechecked,
        // which btnSubmit_Clicked does before sending.
        updatePaymentView();
        updateDepartureView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values may be null; putSerializable stores the nulls, and onCreate reads them back
        // under the same keys.
        outState.putSerializable("payment", mPaymentMethod);
        outState.putSerializable("departure_at", mDepartureAt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code leaves the current method as it is, and so
        // does a null result.
        if (requestCode == REQUEST_PAYMENT_METHOD && resultCode == RESULT_OK) {
            PaymentMethodInfo method = SelectPaymentMethodActivity.getPaymentMethod(data);
            if (method != null) {
                mPaymentMethod = method;
                updatePaymentView();
            }
        }
    }

    //endregion


    //region UI Event Handlers

    public void lyPaymentMethod_Clicked(View view) {
        // The chosen method comes back through onActivityResult under REQUEST_PAYMENT_METHOD.
        startActivityForResult(SelectPaymentMethodActivity.createIntent(this, true), REQUEST_PAYMENT_METHOD);
    }

    /**
     * Picks a date, then a time; the chosen moment must be at least MIN_MINUTES_BOOK_LATER ahead.
     */
    public void lyBookLater_Clicked(View view) {
        // The dialog starts from the current choice, or from now plus the minimum plus 5 minutes
        // so that accepting the defaults passes the check in setDepartureAt. For example, with a
        // 30-minute minimum at 10:00, it opens at 10:35.
        final Calendar cal = Calendar.getInstance();
        if (mDepartureAt != null)
            cal.setTimeInMillis(mDepartureAt);
        else
            cal.add(Calendar.MINUTE, Const.MIN_MINUTES_BOOK_LATER + 5);

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Only the date changes here; the hour and minute stay as before and seed the time
                // dialog that follows. The month is 0-based, as Calendar expects.
                cal.set(year, month, day);
                // The time dialog opens only after a date is set, so cancelling either dialog
                // leaves mDepartureAt unchanged.
                new TimePickerDialog(SubmitTripActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are cleared so the stored value is exactly the
                        // picked minute.
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        // A time that is too soon is refused with a toast, and the previous
                        // departure is kept.
                        setDepartureAt(cal.getTimeInMillis());
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(SubmitTripActivity.this)).show();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void btnBookNow_Clicked(View view) {
        // Null is never refused, so this always switches back to booking for now.
        setDepartureAt(null);
    }

    public void btnSubmit_Clicked(View view) {
        if (mPaymentMethod == null) {
            Toast.makeText(this, R.string.submit_trip_select_payment_method, Toast.LENGTH_SHORT).show();
            return;
        }
        // A later time chosen a while ago may have come too close meanwhile.
        if (mDepartureAt != null && !setDepartureAt(mDepartureAt))
            return;

        // Only fields copied from mData and the two user choices are set; the drop-off fields stay
        // unset when no destination was given.
        TripCreateRequestModel request = new TripCreateRequestModel();
        request.init(this);
        request.from_address = mData.fromPlace.address;
        request.from_lat = mData.fromPlace.lat;
        request.from_lon = mData.fromPlace.lon;
        if (mData.toPlace != null) {
            request.to_address = mData.toPlace.address;
            request.to_lat = mData.toPlace.lat;
            request.to_lon = mData.toPlace.lon;
        }
        request.vehicle_type_id = mData.vehicleType != null ? mData.vehicleType.id : null;
        request.estimate_price = mData.estimatePrice;
        request.payment_method = mPaymentMethod.method;
        // Only a card payment sends a customer id; cash sends null.
        request.payment_customer_id = mPaymentMethod.isCash() ? null : mPaymentMethod.customerId;
        // Null asks for an immediate trip; otherwise the UTC millis are converted to the API time
        // type.
        request.departure_at = mDepartureAt != null ? DateTimeHelper.fromMillisUtc(mDepartureAt) : null;

        // Disabled so a second tap cannot create a duplicate trip; both callbacks re-enable it.
        mBtnSubmit.setEnabled(false);
        PlexsussServiceFactory.create(UserService.getInstance().getCurrentPrincipal(this)).tripCreate(request).enqueue(new Callback<TripCreateResponseModel>() {
            @Override
            public void onResponse(Call<TripCreateResponseModel> call, Response<TripCreateResponseModel> response) {
                // The answer can arrive after the user has left the screen, when touching views or
                // starting activities would be wrong.
                if (isActivityFinishingOrDestroyed())
                    return;
                mBtnSubmit.setEnabled(true);

                TripCreateResponseModel body = response.body();
                // Only code 1 with a trip counts as success; anything else shows a generic error
                // with the button enabled again for a retry.
                if (body == null || body.code != 1 || body.trip == null) {
                    DialogUtils.showErrorUnknown(SubmitTripActivity.this);
                    return;
                }

                // The trip is saved before navigating because the tracking screen is opened by the
                // local objectId. Passing false skips the cleared-trip check; an already ended
                // status starts nothing, and the screen still finishes.
                Trip trip = saveTrip(body);
                TrackingTripNavigator.getInstance().startNextActivity(SubmitTripActivity.this, trip, false);
                finish();
            }

            @Override
            public void onFailure(Call<TripCreateResponseModel> call, Throwable t) {
                if (isActivityFinishingOrDestroyed())
                    return;
                mBtnSubmit.setEnabled(true);
                // A transport failure rather than a server refusal, so the internet error is shown
                // instead of the generic one.
                DialogUtils.showErrorInternet(SubmitTripActivity.this);
            }
        });
    }

    //endregion


    //region Private Members

    /**
     * Sets the later departure (null = now). A time less than MIN_MINUTES_BOOK_LATER minutes ahead
     * is refused with a toast, and false is returned.
     */
    private boolean setDepartureAt(Long millis) {
        // The limit is computed in long milliseconds. With a 30-minute minimum at 10:00:00, a
        // choice of 10:29 is refused while 10:30 is accepted.
        if (millis != null && millis < System.currentTimeMillis() + Const.MIN_MINUTES_BOOK_LATER * 60000L) {
            Toast.makeText(this, getString(R.string.submit_trip_book_later_too_soon, Const.MIN_MINUTES_BOOK_LATER), Toast.LENGTH_LONG).show();
            return false;
        }
        mDepartureAt = millis;
        updateDepartureView();
        return true;
    }

    private void updateDepartureView() {
        // Uses the device locale, with a medium date and a short time.
        mTvDepartureAt.setText(mDepartureAt == null ? getString(R.string.submit_trip_now)
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(mDepartureAt)));
    }

    private void updatePaymentView() {
        // No method shows the prompt, cash shows its label, and a card shows its brand and last
        // four digits.
        if (mPaymentMethod == null)
            mTvPaymentMethod.setText(R.string.submit_trip_select_payment_method);
        else if (mPaymentMethod.isCash())
            mTvPaymentMethod.setText(R.string.payment_cash);
        else
            mTvPaymentMethod.setText(getString(R.string.submit_trip_card, mPaymentMethod.brand, mPaymentMethod.last4));
    }

    /** Stores the created trip for the current user and returns the managed copy. */
    private Trip saveTrip(final TripCreateResponseModel body) {
        // The user id and response are read before the transaction; the one-element array carries
        // the created object out of the anonymous class.
        final TripResponse r = body.trip;
        final long userId = UserService.getInstance().getCurrentUser().id;
        final Trip[] result = new Trip[1];
        Realm realm = getRealmForView();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The Realm primary key is a local objectId from PrimaryKeyFactory, separate from
                // the server id set just below; TrackingTripNavigator keys its intent and its
                // cleared list by this objectId.
                Trip trip = realm.createObject(Trip.class, PrimaryKeyFactory.getInstance().nextKey(Trip.class));
                trip.setUserId(userId);
                trip.setId(r.id);
                trip.setCallNo(r.call_no);
                trip.setStatus(r.status);
                trip.setCancelable(r.cancelable);
                trip.setFromAddress(mData.fromPlace.address);
                trip.setFromLat(mData.fromPlace.lat);
                trip.setFromLon(mData.fromPlace.lon);
                if (mData.toPlace != null) {
                    trip.setToAddress(mData.toPlace.address);
                    trip.setToLat(mData.toPlace.lat);
                    trip.setToLon(mData.toPlace.lon);
                }
                // Server values win, and the booked values fill in when the answer leaves them
                // out.
                trip.setVehicleTypeId(r.vehicle_type_id != null ? r.vehicle_type_id : (mData.vehicleType != null ? mData.vehicleType.id : null));
                trip.setEstimatePrice(r.estimate_price != null ? r.estimate_price : mData.estimatePrice);
                // The stored lists need a creation time, so the device time stands in for a missing one.
                trip.setCreatedAt(r.created_at != null ? DateTimeHelper.toMillisUtc(r.created_at) : System.currentTimeMillis());
                // The server's departure time overrides the local choice when it is present;
                // otherwise the picked time, or null for now, is stored.
                Long departureAt = mDepartureAt;
                if (r.departure_at != null)
                    departureAt = DateTimeHelper.toMillisUtc(r.departure_at);
                trip.setDepartureAt(departureAt);
                // Left unset when the answer has no server time.
                if (body.server_time != null)
                    trip.setServerTime(DateTimeHelper.toMillisUtc(body.server_time));
                result[0] = trip;
            }
        });
        return result[0];
    }

    //endregion
}
