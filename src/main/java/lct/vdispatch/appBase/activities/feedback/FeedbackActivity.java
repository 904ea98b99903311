/*
 * Collects a free-text support or trip-issue message and posts it through a nested dialog
 * fragment. When the launch intent carries a trip id, the message also carries snapshot details of
 * that trip and its driver. onCreate looks up the trip in the view's Realm by objectId and picks
 * the driver. The submit handler reads those same fields later to build the request model. The
 * dialog fragment turns the asynchronous Retrofit call into a Bolts task, and when that task ends
 * it either thanks the user and closes the activity or shows a generic error.
 */
package lct.vdispatch.appBase.activities.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.FeedbackCreateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.FeedbackCreateResponseModel;
import lct.vdispatch.appBase.commonDialogs.BaseAsyncDialogFragment;
import lct.vdispatch.appBase.dtos.Driver;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.BoolUtils;
import lct.vdispatch.appBase.utils.DateTimeHelper;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.ThrowUtils;
import lct.vdispatch.appBase.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {

    //region Extras

    public static Intent createIntent(Context context, Trip trip) {
        // A null trip leaves out the extra, which onCreate then reads as 0 and treats as a plain
        // support request.
        Intent result = new Intent(context, FeedbackActivity.class);
        if (trip != null)
            result.putExtra("trip_id", trip.getObjectId());
        return result;
    }

    //endregion


    //region Controls

    private TextView mTvScreenTitle;
    private EditText mEdFeedback;

    //endregion


    //region Properties

    private Trip mTrip;
    /**
     * The driver the report is about: the trip's current driver, or its previous one when none is
     * current, and null when there is no trip.
     */
    private Driver mDriver;

    //endregion


    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        this.mTvScreenTitle = findViewById(R.id.tvScreenTitle);
        this.mEdFeedback = findViewById(R.id.edFeedback);

        // Restored text is put back before the extras are read, under the same key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.mEdFeedback.setText(savedInstanceState.getString("ed_fb", null));
        }

        // build UI with extras.
        this.mTrip = null;
        this.mDriver = null;
        if (getIntent() != null) {
            // 0 is the default for a missing extra, so an id of 0 means no trip, and an id with no
            // matching Realm row also leaves mTrip null and the title in support mode.
            long tripId = getIntent().getLongExtra("trip_id", 0);
            if (tripId != 0)
                this.mTrip = getRealmForView()
                        .where(Trip.class)
                        .equalTo("objectId", tripId)
                        .findFirst();
            if (this.mTrip != null) {
                // determine what driver we report the feedback about.
                this.mDriver = this.mTrip.getCurrentDriver();
                if (this.mDriver == null)
                    this.mDriver = this.mTrip.getPreviousDriver();
            }
        }
        // configure UI according to context (support vs issue report).
        if (this.mTrip != null) {
            this.mTvScreenTitle.setText(R.string.feedback_title_issue_report);
        } else {
            this.mTvScreenTitle.setText(R.string.feedback_title_support);
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.mEdFeedback != null) {
            outState.putString("ed_fb", this.mEdFeedback.getText().toString());
        }
    }

    //endregion


    //region UI Event Handlers

    public void btnSubmit_Clicked(View view) {
        // The text is trimmed before both checks, so whitespace-only input counts as empty and the
        // 300 limit applies to the trimmed length: "  abc  " is checked and sent as "abc".
        String text = this.mEdFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (text.length() > 300) {
            Toast.makeText(this, R.string.feedback_content_so_long, Toast.LENGTH_SHORT).show();
            return;
        }

        // This stays null without a trip, so the request then carries no trip section.
        FeedbackCreateRequestModel.TripDetails tripDetails = null;
        if (this.mTrip != null) {
            tripDetails = new FeedbackCreateRequestModel.TripDetails();
            // The id from getId is sent here, not the local objectId used for the intent extra and
            // the Realm lookup.
            tripDetails.id = this.mTrip.getId();
            tripDetails.call_no = this.mTrip.getCallNo();
            tripDetails.status = this.mTrip.getStatus();
            tripDetails.from = this.mTrip.getFromAddress();
            tripDetails.to = this.mTrip.getToAddress();
            tripDetails.rate = this.mTrip.getRate();
            tripDetails.comments = this.mTrip.getComment();
            tripDetails.estimate_price = this.mTrip.getEstimatePrice();
            tripDetails.price = this.mTrip.getPrice();
            tripDetails.paid = this.mTrip.getPaidAmount();

            // Timestamps are nullable millisecond values; each is converted with fromMillisUtc
            // only when present and otherwise left unset in the request.
            Long tripDepartureAtLong = this.mTrip.getDepartureAt();
            if (tripDepartureAtLong != null) {
                tripDetails.departure_at = DateTimeHelper.fromMillisUtc(tripDepartureAtLong);
            }

            Long tripCreatedAtLong = this.mTrip.getCreatedAt();
            if (tripCreatedAtLong != null) {
                tripDetails.created_at = DateTimeHelper.fromMillisUtc(tripCreatedAtLong);
            }
        }

        // This stays null when no driver was found, even if a trip exists, so the request can
        // carry a trip without a driver.
        FeedbackCreateRequestModel.DriverDetails driverDetails = null;
        if (this.mDriver != null) {
            driverDetails = new FeedbackCreateRequestModel.DriverDetails();
            driverDetails.id = this.mDriver.getId();
            driverDetails.local_id = this.mDriver.getLocalId();
            driverDetails.company_name = this.mDriver.getCompanyName();
            driverDetails.company_baseLic = this.mDriver.getCompanyBaseLic();
            driverDetails.name = this.mDriver.getName();
            driverDetails.phone = this.mDriver.getPhone();
            driverDetails.plate = this.mDriver.getVehiclePlate();
        }

        FeedbackCreateRequestModel requestModel = new FeedbackCreateRequestModel();
        requestModel.trip = tripDetails;
        requestModel.driver = driverDetails;
        requestModel.text = text;

        // The network call is owned by the dialog fragment, so this handler returns at once and
        // the outcome is handled in onExecuteFinished.
        SubmitDialogFragment dialogFragment = SubmitDialogFragment.create(requestModel);
        dialogFragment.show(getSupportFragmentManager(), "support-feedback");
    }

    /**
     * Its signature, public void with a View parameter, matches what android:onClick needs. Any
     * Throwable from reading the settings or opening the dialer is printed and swallowed, so a
     * failure gives no visible feedback.
     */
    public void btnCallSupport_Clicked(View view) {
        try {
            Utils.openPhoneApp(this, UserService.getInstance().getSettings().support_phone, false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    //endregion


    //region Helper Classes

    public static class SubmitDialogFragment extends BaseAsyncDialogFragment {

        //region Construction

        public static SubmitDialogFragment create(FeedbackCreateRequestModel requestModel) {
            // The model lives only in this field and is not written to the fragment's arguments
            // bundle.
            SubmitDialogFragment result = new SubmitDialogFragment();
            result.mRequestModel = requestModel;
            return result;
        }

        //endregion


        //region Overrides

        @Override
        protected Task<Boolean> executeAsync() {
            // A null model, as when the fragment was not built through create, yields a cancelled
            // task, which onExecuteFinished ignores.
            final FeedbackCreateRequestModel requestModel = this.mRequestModel;
            if (requestModel == null)
                return Task.cancelled();

            // The completion source bridges Retrofit's callback into the Bolts task returned
            // below. The trySet calls mean a second completion is dropped instead of throwing.
            final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

            PlexsussServiceFactory.create(UserService.getInstance().getCurrentPrincipal(getActivity()))
                    .feedbackCreate(requestModel).enqueue(new Callback<FeedbackCreateResponseModel>() {
                @Override
                public void onResponse(Call<FeedbackCreateResponseModel> call, Response<FeedbackCreateResponseModel> response) {
                    try {
                        // Retrofit gives a null body for non-success HTTP responses, so those
                        // count as false rather than as errors, and success also requires code 1
                        // in the body.
                        if (response == null || response.body() == null)
                            tcs.trySetResult(false);
                        else {
                            FeedbackCreateResponseModel rm = response.body();
                            tcs.trySetResult(rm != null && rm.code == 1);
                        }
                    } catch (Throwable ex) {
                        // An exception while reading the body becomes a faulted task instead of
                        // escaping the callback.
                        tcs.trySetError(ThrowUtils.toException(ex));
                    }
                }

                @Override
                public void onFailure(Call<FeedbackCreateResponseModel> call, Throwable t) {
                    // Network or conversion failures reported by Retrofit fault the task.
                    tcs.trySetError(ThrowUtils.toException(t));
                }
            });

            return tcs.getTask();
        }

        @Override
        protected void onExecuteFinished(Task<Boolean> task) {
            // A cancelled task, which comes from a missing model, returns here without showing
            // anything or dismissing the dialog.
            if (task.isCancelled())
                return;
            final Activity activity = this.getActivity();
            // A true result thanks the user and finishes the activity; otherwise the generic error
            // dialog appears and the activity stays open with the entered text.
            if (BoolUtils.isTrue(task.getResult())) {
                Toast.makeText(activity, R.string.feedback_thanks, Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                DialogUtils.showErrorUnknown(activity);
            }
            // The dialog is dismissed after either outcome has been shown.
            this.dismiss();
        }

        //endregion


        //region Private Members

        private FeedbackCreateRequestModel mRequestModel;

        //endregion
    }

    //endregion
}
