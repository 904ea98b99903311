/*
 * Lets the user pick cash or a credit card as the payment method, or, outside selection mode, only
 * opens the credit card list. In selection mode a choice goes back to the caller as a result
 * Intent whose PaymentMethodInfo is built by buildData and read by getPaymentMethod. The static
 * helpers write and read the shared selection-mode extra, which CreditCardsActivity also reads.
 * The mode comes from saved state or the launching Intent and is kept across recreation. A card
 * chosen on the card screen comes back through onActivityResult and is passed straight on.
 */
package lct.vdispatch.appBase.activities.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.payments.creditCards.CreditCardsActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.models.PaymentMethodInfo;

public class SelectPaymentMethodActivity extends BaseActivity {

    /**
     * Extra key for the serialized PaymentMethodInfo in a result Intent; buildData writes it and
     * getPaymentMethod reads it.
     */
    private static final String PAYMENT_METHOD_KEY = "payment_method_data";
    /**
     * Key used both as an Intent extra and as the saved-state entry for the mode flag.
     */
    private static final String IS_SELECTION_MODE_KEY = "is_selection_mode";
    private static final int REQUEST_CREDIT_CARDS = 1001;

    private TextView mTvScreenTitle;

    private boolean mIsSelectionMode;

    /** Default flow with payment method selection with return result.
     *  If this is false - creates ONLY redirection to the credit cards activity */
    public static void configIntentForSelection(Intent intent, boolean isSelectionMode)
    {
        intent.putExtra(IS_SELECTION_MODE_KEY, isSelectionMode);
    }

    /**
     * Defaults to false when there is no activity, no Intent or no extra, unlike onCreate here,
     * which defaults to true.
     */
    public static boolean isActivityStartedForSelection(Activity activity)
    {
        if (activity == null)
            return false;

        Intent intent = activity.getIntent();
        if (intent == null)
            return false;

        return intent.getBooleanExtra(IS_SELECTION_MODE_KEY, false);
    }

    /**
     * Returns null for a null method, so setResult then gets no data.
     */
    public static Intent buildData(PaymentMethodInfo paymentMethodInfo)
    {
        if (paymentMethodInfo == null)
            return null;

        Intent intent = new Intent();
        intent.putExtra(PAYMENT_METHOD_KEY, paymentMethodInfo);
        return intent;
    }

    public static Intent createIntent(Context context, boolean isSelectionMode)
    {
        Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
        intent.putExtra(IS_SELECTION_MODE_KEY, isSelectionMode);
        return intent;
    }

    public static PaymentMethodInfo getPaymentMethod(Intent data)
    {
        if (data == null)
            return null;
        return (PaymentMethodInfo)data.getSerializableExtra(PAYMENT_METHOD_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_payment_method);

        if (savedInstanceState != null) {
            // After recreation the saved flag wins over the Intent, so the mode chosen at launch
            // is kept.
            mIsSelectionMode = savedInstanceState.getBoolean(IS_SELECTION_MODE_KEY, true);
        } else {
            // No Intent, or an Intent without the extra, means selection mode.
            mIsSelectionMode = getIntent() == null || getIntent().getBooleanExtra(IS_SELECTION_MODE_KEY, true);
        }

        mTvScreenTitle = findViewById(R.id.tvScreenTitle);

        // Only the non-selection screen changes its title; selection mode keeps the layout's
        // title.
        if (!mIsSelectionMode) {
            mTvScreenTitle.setText(R.string.payment_title_payment);
        }

        // With cash disabled, the cash row is dimmed to half opacity and made non-clickable.
        if (UserService.getInstance().getSettings().cash_disabled)
        {
            View btnCash = findViewById(R.id.lyCash);
            btnCash.setClickable(false);
            btnCash.setAlpha(0.5f);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_SELECTION_MODE_KEY, mIsSelectionMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled card screen returns here, and the user can choose again.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode)
        {
            case REQUEST_CREDIT_CARDS:
                // forward the selected payment method to the caller
                setResult(resultCode, data);
                finish();
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // UI
    /////////////////////////////////////////////////////////////////////////////////

    public void lyCash_Clicked(View sender)
    {
        // Outside selection mode a cash tap does nothing, because there is no caller waiting for a
        // result.
        if (mIsSelectionMode)
        {
            setResult(RESULT_OK, buildData(PaymentMethodInfo.createCash()));
            finish();
        }
    }

    public void lyCreditCard_Clicked(View sender)
    {
        if (mIsSelectionMode)
        {
            // The card screen is opened in selection mode so that it returns a chosen card, which
            // onActivityResult forwards.
            Intent intent = new Intent(this, CreditCardsActivity.class);
            configIntentForSelection(intent, true);
            startActivityForResult(intent, REQUEST_CREDIT_CARDS);
        }
        else
        {
            // Browse-only launch: the card screen gets no mode extra, reads false and just manages
            // cards.
            startActivity(new Intent(this, CreditCardsActivity.class));
        }
    }
}
