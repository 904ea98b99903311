/*
 * Takes card details, sends them to paymentCreateCustomer and stores the answer in Realm. onCreate
 * picks edit or create mode from the "objectId" extra that createEditIntent sets. btnSave_Clicked
 * checks and parses the fields and disables Save while the call runs. On success, saveCard writes
 * the CreditCard in one transaction on the screen's Realm, and onCardSaved sets the result and
 * closes. saveCard stores the brand, last four digits, expiry and customer id from the answer, not
 * the number or CVC that were typed in.
 */
package lct.vdispatch.appBase.activities.payments.creditCards.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.payments.SelectPaymentMethodActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCreateCustomerRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCreateCustomerResponseModel;
import lct.vdispatch.appBase.dtos.CreditCard;
import lct.vdispatch.appBase.models.PaymentMethodInfo;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.PrimaryKeyFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card form (number, expiry month and year, CVC). The server turns the card into a customer
 * reference, which is stored as a CreditCard of the current user; in selection mode the card is
 * returned as the chosen payment method. Opened for an existing card, saving replaces that card.
 */
public class CreditCardEditorActivity extends BaseActivity {

    /** The server's answer for a refused card. */
    private static final int CODE_CARD_REFUSED = 3001;

    //region Extras

    public static Intent createEditIntent(Context context, CreditCard card) {
        Intent intent = new Intent(context, CreditCardEditorActivity.class);
        // onCreate looks the card up again by this key, so the two must match.
        intent.putExtra("objectId", card.getObjectId());
        return intent;
    }

    //endregion


    //region Controls

    private EditText mEdCardNumber;
    private EditText mEdExpMonth;
    private EditText mEdExpYear;
    private EditText mEdCvc;
    private Button mBtnSave;

    //endregion


    /** objectId of the card being replaced, or -1 for a new card. */
    private long mEditObjectId;


    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_editor);

        mEdCardNumber = findViewById(R.id.edCardNumber);
        mEdExpMonth = findViewById(R.id.edExpMonth);
        mEdExpYear = findViewById(R.id.edExpYear);
        mEdCvc = findViewById(R.id.edCvc);
        mBtnSave = findViewById(R.id.btnSave);

        // A missing extra yields -1, which means a new card.
        mEditObjectId = getIntent().getLongExtra("objectId", -1);
        // If the id no longer matches a stored card, the screen falls back to creating a new card
        // rather than failing.
        CreditCard card = mEditObjectId < 0 ? null : getRealmForView().where(CreditCard.class).equalTo("objectId", mEditObjectId).findFirst();
        if (card == null) {
            mEditObjectId = -1;
        } else if (savedInstanceState == null) {
            ((TextView) findViewById(R.id.tvScreenTitle)).setText(R.string.card_editor_title_edit);
            // The full number is never filled in; the hint carries the last four digits, and
            // because the number field is required, the user must type the whole number again to
            // save.
            mEdCardNumber.setHint(getString(R.string.card_editor_number_edit_hint, card.getLast4()));
            mEdExpMonth.setText(String.valueOf(card.getExpMonth()));
            mEdExpYear.setText(String.valueOf(card.getExpYear()));
        }
    }

    //endregion


    //region UI Event Handlers

    public void btnSave_Clicked(View view) {
        // Spaces are removed, so "4242 4242" is sent as "42424242"; the other fields are only
        // trimmed.
        String number = mEdCardNumber.getText().toString().replace(" ", "");
        String month = mEdExpMonth.getText().toString().trim();
        String year = mEdExpYear.getText().toString().trim();
        String cvc = mEdCvc.getText().toString().trim();
        // All four fields are required, in edit mode as well.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(month) || TextUtils.isEmpty(year) || TextUtils.isEmpty(cvc)) {
            Toast.makeText(this, R.string.card_editor_fields_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        final PaymentCreateCustomerRequestModel request = new PaymentCreateCustomerRequestModel();
        request.init(this);
        request.card_number = number;
        try {
            // Integer.valueOf throws NumberFormatException on non-digits or overflow, which the
            // catch below handles.
            request.card_exp_month = Integer.valueOf(month);
            // For example "5" becomes 2005, while "2031" stays 2031.
            int expYear = Integer.valueOf(year);
            // A two-digit year such as "30" means 2030.
            request.card_exp_year = expYear < 100 ? 2000 + expYear : expYear;
        } catch (NumberFormatException ex) {
            Toast.makeText(this, R.string.card_editor_expiry_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        request.card_cvc = cvc;

        // Disabled so a second tap cannot start a second request while one is running; both
        // callbacks enable it again.
        mBtnSave.setEnabled(false);
        PlexsussServiceFactory.create(UserService.getInstance().getCurrentPrincipal(this)).paymentCreateCustomer(request).enqueue(new Callback<PaymentCreateCustomerResponseModel>() {
            @Override
            public void onResponse(Call<PaymentCreateCustomerResponseModel> call, Response<PaymentCreateCustomerResponseModel> response) {
                // The answer can arrive after the screen has closed, when its Realm is already
                // closed, so nothing is touched.
                if (isActivityFinishingOrDestroyed())
                    return;
                mBtnSave.setEnabled(true);

                PaymentCreateCustomerResponseModel body = response.body();
                // A refusal gets its own message; a missing body (Retrofit gives null for an HTTP
                // error) or any code other than 1 shows the unknown error.
                if (body != null && body.code == CODE_CARD_REFUSED)
                    Toast.makeText(CreditCardEditorActivity.this, R.string.card_editor_card_refused, Toast.LENGTH_LONG).show();
                else if (body == null || body.code != 1)
                    DialogUtils.showErrorUnknown(CreditCardEditorActivity.this);
                else
                    onCardSaved(saveCard(body, request));
            }

            @Override
            public void onFailure(Call<PaymentCreateCustomerResponseModel> call, Throwable t) {
                if (isActivityFinishingOrDestroyed())
                    return;
                mBtnSave.setEnabled(true);
                DialogUtils.showErrorInternet(CreditCardEditorActivity.this);
            }
        });
    }

    //endregion


    //region Private Members

    /** Updates the edited card, or creates a new one for the current user; the requested expiry stands in for a missing one. */
    private CreditCard saveCard(final PaymentCreateCustomerResponseModel body, final PaymentCreateCustomerRequestModel request) {
        // Read into a final local outside the transaction so the inner Transaction can use it.
        final long userId = UserService.getInstance().getCurrentUser().id;
        // A one-element array lets the inner class hand the card back, since the locals it
        // captures must be final.
        final CreditCard[] result = new CreditCard[1];
        // executeTransaction runs synchronously on this thread and commits, or cancels and
        // rethrows if execute throws, so result[0] is set when it returns normally.
        getRealmForView().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The card is looked up again inside the transaction; if it was deleted in the
                // meantime, a new one is created.
                CreditCard card = mEditObjectId < 0 ? null : realm.where(CreditCard.class).equalTo("objectId", mEditObjectId).findFirst();
                // New cards are created with a primary key taken from PrimaryKeyFactory.
                if (card == null)
                    card = realm.createObject(CreditCard.class, PrimaryKeyFactory.getInstance().nextKey(CreditCard.class));
                card.setUserId(userId);
                card.setBrand(body.brand);
                card.setLast4(body.last4);
                // The server's expiry wins; the typed one is used only when the answer leaves it
                // null.
                card.setExpMonth(body.exp_month != null ? body.exp_month : request.card_exp_month);
                card.setExpYear(body.exp_year != null ? body.exp_year : request.card_exp_year);
                card.setCustomerId(body.customer_id);
                result[0] = card;
            }
        });
        // The returned card is managed by the screen's Realm, which stays open until onDestroy.
        return result[0];
    }

    private void onCardSaved(CreditCard card) {
        // When opened for selection, the caller gets the saved card as the chosen payment method;
        // otherwise it gets a plain RESULT_OK.
        if (SelectPaymentMethodActivity.isActivityStartedForSelection(this))
            setResult(RESULT_OK, SelectPaymentMethodActivity.buildData(PaymentMethodInfo.createCreditCard(card)));
        else
            setResult(RESULT_OK);
        finish();
    }

    //endregion
}
