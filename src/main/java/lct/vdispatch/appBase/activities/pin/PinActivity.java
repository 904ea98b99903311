/*
 * Gates the app behind a four-digit PIN kept in private SharedPreferences. When no PIN is stored
 * the screen runs a create-then-confirm flow; otherwise it checks the entered PIN against the
 * stored hash. Digit buttons fill mPinValues from left to right, and the fourth digit triggers
 * hashing and the step logic in btnNumber_Click. configViewStep redraws the status text from
 * mIsCreating, mVerifyingPin and the stored try count. Failed checks are counted in the
 * preferences, and on the tenth failure, or when the forget dialog is confirmed, clearPin deletes
 * all CreditCard records and the stored PIN and drops back to creation.
 */
package lct.vdispatch.appBase.activities.pin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import io.realm.Realm;

import java.util.Locale;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.dtos.CreditCard;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.HashUtils;

public class PinActivity extends BaseActivity {
    private static final String TAG = "PinActivity";
    private static final String PREFERENCE_NAME = "lct.app.activities.pin";
    private static final String PIN_CODE_KEY = "PIN";
    private static final String TRY_TIME_KEY = "TRY_TIME";
    /**
     * Number of failed checks allowed: the tenth wrong PIN in a row without a success wipes the
     * PIN and the stored cards, because the count is only cleared on success or wipe.
     */
    private static final int MAX_TRY_TIME = 10;

    private Animation mShakeAnimation;

    private ImageView[] mPinImageViews;
    /**
     * One slot per dot; null marks a digit not yet entered, so the first null index is the next
     * position to fill.
     */
    private Integer[] mPinValues;
    private Drawable mPinEmptyDrawable;
    private Drawable mPinFullDrawable;
    private Button mBtnForget;
    private TextView mTvStepStatus;
    private ViewGroup mPinContainer;

    /**
     * True when no PIN is stored, i.e. the create-and-confirm flow is running instead of
     * verification.
     */
    private boolean mIsCreating;
    /**
     * Hash of the first entry while creating; null means the user is still on the first entry
     * step.
     */
    private String mVerifyingPin;

    private SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disable screenshot & recent apps list
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pin);

        mPinContainer = findViewById(R.id.pin_container);

        mPinImageViews = new ImageView[4];
        mPinImageViews[0] = findViewById(R.id.imgPin0);
        mPinImageViews[1] = findViewById(R.id.imgPin1);
        mPinImageViews[2] = findViewById(R.id.imgPin2);
        mPinImageViews[3] = findViewById(R.id.imgPin3);

        mBtnForget = findViewById(R.id.btnForget);
        mTvStepStatus = findViewById(R.id.tvStepStatus);

        mPinValues = new Integer[mPinImageViews.length];
        mPinEmptyDrawable = ContextCompat.getDrawable(PinActivity.this, R.drawable.pin_code_round_empty);
        mPinFullDrawable = ContextCompat.getDrawable(PinActivity.this, R.drawable.pin_code_round_full);

        mPref = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Only the presence of the key selects the mode; the stored hash is read only when
        // verifying.
        mIsCreating = !mPref.contains(PIN_CODE_KEY);
        mVerifyingPin = null;
        configViewStep();
    }

    /**
     * The remaining-tries suffix appears only after a failure: with 3 stored failures the text
     * gets " (7)" appended. The forget button is hidden while creating because no PIN exists yet.
     */
    private void configViewStep() {
        if (mIsCreating) {
            mBtnForget.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(mVerifyingPin)) {
                mTvStepStatus.setText(R.string.pin_step_creating);
            } else {
                mTvStepStatus.setText(R.string.pin_step_creating_verifying);
            }
        } else {
            String stepVerify = getString(R.string.pin_step_verifying);
            int tryTime = mPref.getInt(TRY_TIME_KEY, 0);
            if (tryTime > 0) {
                stepVerify = stepVerify + String.format(Locale.US, " (%d)", (MAX_TRY_TIME - tryTime));
            }
            mTvStepStatus.setText(stepVerify);
            mBtnForget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // During the confirmation step, back returns to the first entry step and discards the
        // first PIN instead of leaving the screen.
        if (mIsCreating && mVerifyingPin != null) {
            mVerifyingPin = null;
            configViewStep();
            resetPinValues(false);
        } else {
            super.onBackPressed();
        }
    }

    public void btnNumber_Click(View view) {
        TextView tvClicked = (TextView) view;
        // The digit comes from the button label, so each number button's text must parse as an
        // integer.
        final int digit = Integer.valueOf(tvClicked.getText().toString());

        // find an undefined index and assign value to it
        int undefinedIndex = -1;
        for (int i = 0; i < mPinImageViews.length; i++) {
            if (mPinValues[i] == null) {
                undefinedIndex = i;
                mPinValues[i] = digit;
                break;
            }
        }

        // all digits already entered
        if (undefinedIndex == -1) {
            return;
        }

        ImageView imgToFill = mPinImageViews[undefinedIndex];
        imgToFill.setImageDrawable(mPinFullDrawable);

        // on last pin defined?
        if (undefinedIndex == 3) {
            // The leading empty string makes the four digits join as text, so digits 1, 2, 3, 4
            // hash the string "1234"; only this hash is compared and stored.
            String enteredPin = HashUtils.sha256("" + mPinValues[0] + mPinValues[1] + mPinValues[2] + mPinValues[3]);

            // Creating pin?
            if (mIsCreating) {
                // 1st pin?
                if (mVerifyingPin == null) {
                    // set up verifying pin and go to verify step.
                    mVerifyingPin = enteredPin;
                    // The dots are cleared before the status is redrawn, so the confirmation step
                    // starts empty.
                    resetPinValues(false);
                    configViewStep();
                }
                // 2nd pin?
                else {
                    // On a mismatch mVerifyingPin is kept, so only the confirmation has to be
                    // entered again, not the first PIN.
                    if (TextUtils.equals(mVerifyingPin, enteredPin)) {
                        // pin is created, save pin and close activity
                        mPref
                                .edit()
                                .putString(PIN_CODE_KEY, enteredPin)
                                .remove(TRY_TIME_KEY)
                                .commit();

                        // commit above writes synchronously, so the PIN is written before
                        // RESULT_OK is set and the activity finishes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // reset value to make user enter the confirmation again.
                        resetPinValues(true);
                    }
                }
            }
            // verify pin
            else {
                // Null if no PIN is stored, in which case TextUtils.equals fails for any entry.
                String realPin = mPref.getString(PIN_CODE_KEY, null);

                // pin correct
                if (TextUtils.equals(enteredPin, realPin)) {
                    // reset verify try times.
                    mPref
                            .edit()
                            .remove(TRY_TIME_KEY)
                            .commit();

                    setResult(RESULT_OK);
                    finish();
                }
                // pin wrong
                else {
                    // tryTime counts earlier failures. At 9 this tenth failure wipes everything;
                    // below that it is incremented, e.g. 4 becomes 5 and the status then shows "
                    // (5)".
                    int tryTime = mPref.getInt(TRY_TIME_KEY, 0);
                    if (tryTime >= (MAX_TRY_TIME - 1)) {
                        // out of tries: clear pin and stored cards
                        if (clearPin()) {
                            resetPinValues(false);
                            configViewStep();
                            // Notify user that clear success.
                            Toast.makeText(PinActivity.this, R.string.pin_out_of_max_try_time, Toast.LENGTH_LONG).show();
                        } else {
                            // If the wipe throws, the activity closes without calling setResult.
                            finish();
                        }
                    } else {
                        // increase verify try times.
                        mPref
                                .edit()
                                .putInt(TRY_TIME_KEY, tryTime + 1)
                                .commit();

                        resetPinValues(true);
                        configViewStep();
                    }
                }
            }
        }
    }

    public void btnClearBack_Clicked(View view) {
        // Scans from the right so that backspace removes the most recently entered digit; it does
        // nothing when all slots are empty.
        for (int i = (mPinImageViews.length - 1); i >= 0; --i) {
            if (mPinValues[i] != null) {
                mPinValues[i] = null;

                ImageView imgToReset = mPinImageViews[i];
                imgToReset.setImageDrawable(mPinEmptyDrawable);
                break;
            }
        }
    }

    public void btnForget_Clicked(View view) {
        new AlertDialog.Builder(PinActivity.this)
                .setTitle(R.string.pin_alert_forget_title)
                .setMessage(R.string.pin_alert_forget_message)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs for the button labelled R.string.ok. On success clearPin itself
                        // switches the screen to the creation step, so only a failure needs
                        // handling here.
                        if (!clearPin()) {
                            DialogUtils.showErrorUnknown(PinActivity.this);
                        }
                    }
                })
                .show();
    }

    private boolean clearPin() {
        try {
            // Cards are deleted first. If the Realm transaction throws, the PIN and try count are
            // left in place and false is returned.
            getRealmForView().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // remove all stored credit cards
                    getRealmForView().delete(CreditCard.class);
                }
            });

            // remove stored pin and try times, then reset state.
            mPref
                    .edit()
                    .remove(PIN_CODE_KEY)
                    .remove(TRY_TIME_KEY)
                    .commit();


            resetPinValues(false);
            mIsCreating = true;
            mVerifyingPin = null;
            configViewStep();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Clear pin error", e);
            return false;
        }
    }

    private void resetPinValues(boolean shouldAnimation) {
        for (int i = 0; i < mPinValues.length; i++) {
            mPinValues[i] = null;
            mPinImageViews[i].setImageDrawable(mPinEmptyDrawable);
        }

        if (shouldAnimation) {
            if (mShakeAnimation == null) {
                // Loaded on the first shake and reused for later ones.
                mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            }
            mPinContainer.startAnimation(mShakeAnimation);
        }
    }
}
