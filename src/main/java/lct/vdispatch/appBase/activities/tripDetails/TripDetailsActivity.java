/*
 * Shows one stored trip as a read-only details screen, found by the id that createIntent puts in
 * the launching intent. onCreate reads that id back, queries the base class's Realm for the trip
 * and fills every view once: the title date, the booking number, the addresses, the rating, the
 * notes, the fare, a payment summary, and either the driver or the cancellation state. The loaded
 * trip stays in mTrip so btnReport_Clicked can open feedback for the same trip.
 */
package lct.vdispatch.appBase.activities.tripDetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.feedback.FeedbackActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexussUtils;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripStatus;
import lct.vdispatch.appBase.dtos.Driver;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.AppNumberFormats;
import lct.vdispatch.appBase.utils.DateTimeHelper;
import lct.vdispatch.appBase.utils.NumberUtils;

public class TripDetailsActivity extends BaseActivity {

    private Trip mTrip;

    private TextView mTvScreenTitle;
    private TextView mTvBookingIdValue;
    private ImageView mImgDriverAvatar;
    private TextView mTvDriverNo;
    private TextView mTvDriverName;
    private TextView mTvFromAddress;
    private TextView mTvToAddress;
    private TextView mTvFare;
    private TextView mTvPaid;
    private TextView mTvRateTitle;
    private RatingBar mRatingBar;
    private TextView mTvNotes;

    /**
     * Only the trip's objectId travels in the intent, so the screen always reloads the trip from
     * local storage instead of receiving a copy.
     */
    public static Intent createIntent(Context context, Trip trip) {
        Intent intent = new Intent(context, TripDetailsActivity.class);
        intent.putExtra("trip_id", trip.getObjectId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        mTvScreenTitle = findViewById(R.id.tvScreenTitle);
        mTvBookingIdValue = findViewById(R.id.tvBookingIdValue);
        mImgDriverAvatar = findViewById(R.id.imgDriverAvatar);
        mTvDriverNo = findViewById(R.id.tvDriverNo);
        mTvDriverName = findViewById(R.id.tvDriverName);
        mTvFromAddress = findViewById(R.id.tvFromAddress);
        mTvToAddress = findViewById(R.id.tvToAddress);
        mTvFare = findViewById(R.id.tvFare);
        mTvPaid = findViewById(R.id.tvPaid);
        mTvRateTitle = findViewById(R.id.tvRateTitle);
        mRatingBar = findViewById(R.id.ratingBar);
        mTvNotes = findViewById(R.id.tvNotes);

        @SuppressWarnings("ConstantConditions") Intent intent = getIntent();
        if (intent == null)
            return;

        // A missing extra reads as 0. The screen then returns with its views unfilled and stays
        // open, unlike the not-found case below, which finishes.
        long trip_id = intent.getLongExtra("trip_id", 0);
        if (trip_id == 0)
            return;

        // findFirst yields null when no trip has this objectId, and that closes the screen.
        mTrip = getRealmForView().where(Trip.class).equalTo("objectId", trip_id).findFirst();
        if (mTrip == null) {
            finish();
            return;
        }

        // The creation time stands in when there is no departure time; if both are null the title
        // keeps its layout text.
        Long departureAt = mTrip.getDepartureAt();
        if (departureAt == null)
            departureAt = mTrip.getCreatedAt();

        if (departureAt != null) {
            // The title uses a 12-hour clock with AM/PM and is upper-cased, so month names appear
            // in capitals.
            String str = DateTimeHelper.fromMillisUtc(departureAt).toString("MMM dd yyyy, hh:mm a");
            mTvScreenTitle.setText(str.toUpperCase());
        }

        SettingsResponse settings = UserService.getInstance().getSettings();

        Long callNo = mTrip.getCallNo();
        // A call number of 1234 shows as "CN-1234", and the trip id is kept in the view's tag for
        // the long-press toggle.
        if (callNo != null) {
            mTvBookingIdValue.setText("CN-" + callNo);
            mTvBookingIdValue.setTag(mTrip.getId());
            // Each long press swaps the view's text and tag, so repeated presses flip between the
            // "CN-" label and the trip id. The tag must hold a String for the cast.
            mTvBookingIdValue.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TextView tv = (TextView)v;
                    String displayText = tv.getText().toString();
                    String id = (String) tv.getTag();
                    tv.setText(id);
                    tv.setTag(displayText);
                    tv.requestLayout();
                    return true;
                }
            });
        }
        else {
            // Without a call number the trip id is shown directly and no toggle is attached.
            mTvBookingIdValue.setText(mTrip.getId());
        }

        String fromAddr = mTrip.getFromAddress();
        String toAddr = mTrip.getToAddress();
        // Only an empty destination gets the placeholder text; the origin is shown as stored.
        if (TextUtils.isEmpty(toAddr)) {
            toAddr = getString(R.string.trip_details_address_not_provided);
        }
        String comment = mTrip.getComment();

        mTvFromAddress.setText(fromAddr);
        mTvToAddress.setText(toAddr);

        if (mTrip.getRate() != null) {
            // A trip that has no rate shows five stars.
            mRatingBar.setRating(mTrip.getRate().floatValue());
        }
        else {
            mRatingBar.setRating(5.0f);
        }

        if (!TextUtils.isEmpty(comment)) {
            mTvNotes.setText(comment);
        }
        else {
            mTvNotes.setVisibility(View.GONE);
        }

        NumberFormat numFmt_Money = AppNumberFormats.getCurrencyFormat();
        NumberFormat numFmt_Decimal = AppNumberFormats.getDecimalFormat();

        Double paid_amount = null;
        Double paid_fee = null;
        Double fee_percent = null;  // from 0 to 1.0
        String paid_by_cc_last4 = null;

        // The final price takes precedence over the estimate. If neither is set, only the label is
        // shown.
        Double fares = mTrip.getPrice();
        if (fares == null)
            fares = mTrip.getEstimatePrice();

        if (fares != null) {
            mTvFare.setText(getString(R.string.trip_details_fare) + " " + numFmt_Money.format(fares));
        }
        else {
            mTvFare.setText(R.string.trip_details_fare);
        }

        // Paid
        if (mTrip.getPaidAmount() != null && mTrip.getPaidFee() != null && mTrip.getPaidFeePercent() != null) {
            // Recorded payment fields win when all three are present. The stored percent is on a
            // 0–100 scale, so 15 becomes 0.15 to match fee_percent.
            paid_amount = mTrip.getPaidAmount();
            fee_percent = mTrip.getPaidFeePercent() / 100;
            paid_fee = mTrip.getPaidFee();
            paid_by_cc_last4 = mTrip.getPaidCC_Last4();
        }
        else if (mTrip.isApp_PayDone()) {
            // In-app payment values are used as-is, with the percent not divided by 100, unlike
            // the branch above.
            paid_amount = mTrip.getApp_PayAmountWithFee();
            paid_fee = mTrip.getApp_PayFee();
            fee_percent = mTrip.getApp_PayFeePercent();
            paid_by_cc_last4 = mTrip.getApp_PayByCC_Last4();
        }
        else {
            // Trip Pre Payment
            paid_amount = NumberUtils.valueOf(mTrip.getPaidAmount(), 0.0);
            // For a prepayment the fee is backed out of a fee-inclusive amount: with 11.50 paid
            // and a percent of 0.15, 11.50 / 1.15 = 10.00 base, so the fee is 1.50.
            fee_percent = mTrip.getApp_PrePaymentFeePercent();
            paid_fee = (paid_amount/(1.0 + fee_percent)) * fee_percent;
            paid_by_cc_last4 = mTrip.getApp_PrePaymentCC_Last4();
        }

        // The payment line appears only for a positive amount. The fee part is added only for a
        // positive fee, with 0.15 formatted as "15" plus "%".
        if (paid_amount > 0) {
            String strPaid = getString(R.string.trip_details_paid, numFmt_Money.format(paid_amount));
            StringBuilder sb = new StringBuilder(strPaid);

            if (paid_fee > 0) {
                String perct = numFmt_Decimal.format(fee_percent * 100);
                String str_fees = getString(R.string.trip_details_added_fees, perct + "%", numFmt_Money.format(paid_fee));
                sb.append(str_fees);
            }

            // The card suffix is appended after a space only when last-four digits exist.
            if (!TextUtils.isEmpty(paid_by_cc_last4)) {
                String str_cc = getString(R.string.trip_details_paid_by_cc, paid_by_cc_last4);
                sb.append(" ");
                sb.append(str_cc);
            }

            mTvPaid.setText(sb.toString());
        }
        else {
            mTvPaid.setVisibility(View.GONE);
        }

        // The driver fields are cleared first, so trips that are neither assigned nor carrying a
        // driver show blanks.
        mTvDriverNo.setText(null);
        mTvDriverName.setText(null);
        if (TripStatus.isAssigned(mTrip.getStatus())) {
            Driver drv = mTrip.getCurrentOrPreviousDriver();
            if (drv != null) {
                // The avatar loads only for a non-empty URL; otherwise the layout's image stays.
                String avatarUrl = PlexussUtils.getDriverAvatarUrl(drv.getAvatar(), settings);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(this).load(avatarUrl).into(mImgDriverAvatar);
                }
                mTvDriverNo.setText(drv.getId());
                mTvDriverName.setText(drv.getName());
            }
        }
        else if (TripStatus.isCancelled(mTrip.getStatus())) {
            // On a cancelled trip the rating area becomes a 16sp dark-grey cancellation message
            // and the notes are hidden.
            mRatingBar.setVisibility(View.GONE);
            mTvRateTitle.setText(R.string.the_trip_cancelled);
            mTvRateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTvRateTitle.setTextColor(Color.DKGRAY);
            mTvNotes.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if no trip was loaded, for example when the id extra was missing.
     */
    public void btnReport_Clicked(View v) {
        if (mTrip == null)
            return;

        startActivity(FeedbackActivity.createIntent(this, mTrip));
    }

}
