/*
 * Lists the current user's stored credit cards behind a PIN check and, in selection mode, returns
 * a chosen or newly added card to the caller. mIsPinVerified is set only by an OK result from
 * PinActivity. checkPin runs on every resume and before each add or pick, and it starts the PIN
 * screen whenever the flag is false. A picked or newly created card goes through
 * confirmSelectCreditCard, which may first ask the user to accept a card fee, and then sets the
 * result and finishes. The whole screen closes on resume while card payments are disabled in the
 * settings.
 */
package lct.vdispatch.appBase.activities.payments.creditCards;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.payments.SelectPaymentMethodActivity;
import lct.vdispatch.appBase.activities.payments.creditCards.editor.CreditCardEditorActivity;
import lct.vdispatch.appBase.activities.pin.PinActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.dtos.CreditCard;
import lct.vdispatch.appBase.models.PaymentMethodInfo;

public class CreditCardsActivity extends BaseActivity implements ListView.OnItemClickListener {

    private static final int REQUEST_CREATE_CREDIT_CARD = 1001;
    private static final int REQUEST_PIN = 1002;

    /**
     * Static, so it lasts for the process: false until the first onCreate, then true.
     */
    private static boolean sIsAppRestoringNotFromDisk = false;

    private ListView mListView;
    private CreditCardsAdapter mAdapter;

    private boolean mIsSelectionMode;

    private boolean mIsPinVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from this activity's own Intent, defaulting to false, so a plain start is
        // browse-only.
        mIsSelectionMode = SelectPaymentMethodActivity.isActivityStartedForSelection(this);

        setContentView(R.layout.activity_credit_card);

        mAdapter = CreditCardsAdapter.createAdapter(this, getRealmForView());

        mListView = findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.empty));
        // Rows respond to taps only in selection mode; otherwise the list is just for viewing and
        // deleting.
        if (mIsSelectionMode)
            mListView.setOnItemClickListener(this);

        if (savedInstanceState != null && sIsAppRestoringNotFromDisk) {
            // the saved PIN state is only taken over when this process already showed the screen
            // (a recreation, e.g. a rotation); a restore into a new process asks for the PIN again
            mIsPinVerified = savedInstanceState.getBoolean("verified", false);
        }

        // Set after the check above, so only a later creation in the same process restores the PIN
        // flag.
        sIsAppRestoringNotFromDisk = true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        SettingsResponse settings = UserService.getInstance().getSettings();
        // Settings are checked on every resume, so a card setting switched off while the screen
        // was in the background closes it.
        if (settings.cc_disabled)
            finish();
        else
            checkPin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("verified", mIsPinVerified);
    }

    @Override
    protected void onDestroy() {

        if (mListView != null)
            mListView.setOnItemClickListener(null);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_CREATE_CREDIT_CARD:
                if (resultCode == RESULT_OK)
                {
                    // The editor's result Intent is handed on unchanged as this screen's result,
                    // after the same fee confirmation as a tapped card.
                    confirmSelectCreditCard(data);
                }
                break;

            case REQUEST_PIN:
                if (resultCode == RESULT_OK)
                    mIsPinVerified = true;
                else
                    finish();
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // UI
    /////////////////////////////////////////////////////////////////////////////////

    public void btnAdd_Clicked(View sender)
    {
        // Without a verified PIN this starts the PIN screen and drops the tap; the user has to tap
        // Add again afterwards.
        if (!checkPin())
            return;

        Intent intent = new Intent(CreditCardsActivity.this, CreditCardEditorActivity.class);
        if (mIsSelectionMode)
        {
            SelectPaymentMethodActivity.configIntentForSelection(intent, true);
            // In selection mode the new card is returned through REQUEST_CREATE_CREDIT_CARD; in
            // browse mode the editor just saves it.
            startActivityForResult(intent, REQUEST_CREATE_CREDIT_CARD);
        }
        else
        {
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!checkPin())
            return;

        CreditCard creditCard = (CreditCard)parent.getItemAtPosition(position);
        // Guards against a row that has no card object, so nothing is returned.
        if (creditCard == null) return;

        confirmSelectCreditCard(SelectPaymentMethodActivity.buildData(PaymentMethodInfo.createCreditCard(creditCard)));
    }

    private void confirmSelectCreditCard(final Intent data)
    {
        try
        {
            SettingsResponse settings = UserService.getInstance().getSettings();

            // A null fee percent means no fee, so the result is returned at once. Otherwise "0.#"
            // prints at most one decimal: 3.0 becomes "3" and 2.5 becomes "2.5".
            if (settings.cc_fee_percent != null)
            {
                DecimalFormat df = new DecimalFormat("0.#");
                String fee = df.format(settings.cc_fee_percent);
                String message = String.format(getString(R.string.alert_additional_fee_message), fee);
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.decline, null)
                        .show();
            }
            else
            {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged; no result is set and the screen stays open.
            e.printStackTrace();
        }
    }

    private boolean checkPin()
    {
        if (!mIsPinVerified)
        {
            // The PIN result arrives with REQUEST_PIN and sets the flag, or finishes the screen.
            startActivityForResult(new Intent(this, PinActivity.class), REQUEST_PIN);
            return false;
        }

        return true;
    }
}
