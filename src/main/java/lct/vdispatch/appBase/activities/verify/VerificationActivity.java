/*
 * Verifies a phone number with a code that is either typed in or taken from an SMS, and submits it
 * together with the user's profile data through UpdateProfileDialogFragment. Codes from outside
 * arrive through the static saveSmsVerificationCode. It writes the code to a private
 * SharedPreferences file and, for codes of six or more characters, sends a local broadcast. Both
 * the receiver and onResume call handleSmsVerifyCode, which reads and removes the stored code, so
 * a code saved before registration is still picked up. A picked-up code is typed into the field by
 * an animation and then submitted. The dialog, found by its tag, marks a verification in progress;
 * on success the returned intent or BookCabActivity starts and this screen finishes.
 */
package lct.vdispatch.appBase.activities.verify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

import java.io.Serializable;

import lct.vdispatch.appBase.App;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.profile.UpdateProfileDialogFragment;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateResponseModel;
import lct.vdispatch.appBase.utils.AppViewUtils;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.KeyboardUtils;

public class VerificationActivity extends BaseActivity implements UpdateProfileDialogFragment.Listener {

    private static final String ARGS_KEY = "args";

    /**
     * Carried serialized in the intent. user_id and access_token become the Principal, and the
     * name, email and phone fields are copied into the update request. phone_verify_hashcode only
     * decides whether the length check runs before a manual submit.
     */
    public static class Arguments implements Serializable {
        public long user_id;
        public String access_token;
        public String name;
        public String email;
        public String phone_verify_hashcode;

        public String phone_dial_code;
        public String phone_region_code;
        public String phone_national;
    }

    public static Intent createIntent(Context context, Arguments args) {
        Intent intent = new Intent(context, VerificationActivity.class);
        intent.putExtra(ARGS_KEY, args);
        return intent;
    }

    private Arguments mArgs;

    private TextView mTvConfirmation;
    private View mlyBackButton;
    private TextView mTvVerification;
    private EditText mEtCode;
    private Button mBtnVerify;

    /** True while an SMS code is being filled into the code field before it gets verified. */
    private boolean mIsPendingVerify;

    /**
     * The action name of the local broadcast. The key names both the stored preference and the
     * broadcast extra, although the receiver rereads preferences instead of the extra.
     */
    private static final String SMS_VERIFY_ACTION_KEY = "sms_verify";
    private static final String SMS_VERIFY_CODE_KEY = "sms_verify_code";

    /**
     * Makes sure the receiver is unregistered at most once across onPause and onDestroy.
     */
    private boolean mIsLocalBroadcastManagerRegistered;

    /**
     * A null context falls back to the application context. Storing null removes the saved code,
     * which is how beginVerification resets it. A code shorter than six characters is stored
     * without a broadcast; the next handleSmsVerifyCode reads it and discards it.
     */
    static void saveSmsVerificationCode(Context context, String code) {

        if (context == null)
            context = App.getAppContext();

        // Save the SMS verification code in our SharedPrefs area.  This is used in case, we havn't
        // registered with LocalBroadcastManager yet
        getSharedPreferences(context).edit().putString(SMS_VERIFY_CODE_KEY, code).apply();

        Intent intent = new Intent(SMS_VERIFY_ACTION_KEY);
        intent.putExtra(SMS_VERIFY_CODE_KEY, code);

        if (!TextUtils.isEmpty(code) && code.length() >= 6) {
            // We try our best to notify our Activity.
            // (Note, however that if OnCreate/OnResume hasn't run yet, we won't be registered to receive this message).
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Both the static save path and the instance read path use this same private file, named after
     * the class.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(VerificationActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Ignores the intent's payload and rereads preferences, hopping to the UI thread because
     * handling touches views.
     */
    private BroadcastReceiver mVerifyCodeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VerificationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSmsVerifyCode();
                }
            });
        }
    };

    /**
     * Uses the application context, so the activity is not held by the retriever client. A reset
     * clears any stored code. Starting the SMS retriever is repeated on every create and resume,
     * and the returned task is not observed.
     */
    public static void beginVerification(Context context, boolean reset) {
        context = context.getApplicationContext();

        if (reset) {
            saveSmsVerificationCode(context, null);
        }

        // Start listening for the verification SMS; this is called again on every resume.
        SmsRetrieverClient client = SmsRetriever.getClient(context);
        client.startSmsRetriever();
    }

    public static void endVerification(Context context) {

    }

    /**
     * This is only a shape check: null, "" or "12345" fail and any string of six or more
     * characters passes. The value is never compared with the hashcode.
     */
    private boolean checkVerifyCode(String phone_verify_code) {

        if (TextUtils.isEmpty(phone_verify_code))
            return false;

        if (phone_verify_code.length() < 6)
            return false;

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which it does here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mArgs = (Arguments)getIntent().getSerializableExtra(ARGS_KEY);
        // Without arguments the screen finishes before inflating any layout.
        if (mArgs  == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_verification);

        mTvConfirmation = findViewById(R.id.text_confirmation);
        mlyBackButton = findViewById(R.id.img_back);
        mTvVerification = findViewById(R.id.text_verification);
        mEtCode = findViewById(R.id.etCode);
        mBtnVerify = findViewById(R.id.btnVerify);

        Typeface typeFace_Light = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light_0.ttf");
        Typeface typeFace_Regular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular_0.ttf");

        mBtnVerify.setTypeface(typeFace_Regular);
        mTvConfirmation.setTypeface(typeFace_Light);
        mTvVerification.setTypeface(typeFace_Regular);

        KeyboardUtils.makeHideKeyboardOnTouch(findViewById(R.id.lyRoot));
        // There is no reset here, so a code saved before the screen opened survives to be consumed
        // in onResume.
        beginVerification(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        beginVerification(this, false);
        KeyboardUtils.hideKeyboard(this);

        // Registering before the handleSmsVerifyCode call means later broadcasts are caught, while
        // that call consumes any code saved while the screen was paused.
        if (!mIsLocalBroadcastManagerRegistered) {
            mIsLocalBroadcastManagerRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(mVerifyCodeBroadcastReceiver, new IntentFilter(SMS_VERIFY_ACTION_KEY));
        }

        handleSmsVerifyCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After unregistering, codes that arrive while paused wait in preferences until the next
        // resume.
        if (mIsLocalBroadcastManagerRegistered) {
            mIsLocalBroadcastManagerRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mVerifyCodeBroadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        endVerification(this);

        // Covers destruction without a preceding pause; the flag prevents a second unregister.
        if (mIsLocalBroadcastManagerRegistered) {
            mIsLocalBroadcastManagerRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mVerifyCodeBroadcastReceiver);
        }
    }

    public void btnVerify_Clicked(View v) {

        // Clicks are ignored while an SMS code is still being animated in.
        if (mIsPendingVerify)
            return;

        if (DialogUtils.showErrorIfInternetNotAvailable(this))
            return;

        String phone_verify_code = mEtCode.getText().toString();
        if (phone_verify_code.length() == 0) {
            Toast.makeText(this, R.string.verify_code_empty_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The length check runs only when a hashcode was supplied. For example, "123" with a
        // hashcode gets the wrong-code toast, while without one any non-empty code goes to the
        // server.
        if (!TextUtils.isEmpty(mArgs.phone_verify_hashcode) && !checkVerifyCode(phone_verify_code)) {
            Toast.makeText(this, R.string.verify_code_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        performVerify(phone_verify_code);
    }

    /**
     * The tag "verify_dialog" is what isVerifyRunning looks for, so a second call while the dialog
     * is visible is dropped. The request is initialised first, then the argument fields overwrite
     * their values.
     */
    private void performVerify(String phone_verify_code) {
        if (isVerifyRunning())
            return;

        KeyboardUtils.hideKeyboard(this);
        ProfileUpdateRequestModel request = new ProfileUpdateRequestModel();

        request.init(this);
        request.name = mArgs.name;
        request.email = mArgs.email;
        request.phone_dial_code = mArgs.phone_dial_code;
        request.phone_national = mArgs.phone_national;
        request.phone_region_code = mArgs.phone_region_code;
        request.phone_verify_code = phone_verify_code;

        Principal principal = Principal.create(this);
        principal.user_id = mArgs.user_id;
        principal.access_token = mArgs.access_token;

        UpdateProfileDialogFragment.create(this, getString(R.string.busy_verifying), principal, request).show(getSupportFragmentManager(), "verify_dialog");
    }

    private boolean isVerifyRunning() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null)
            return false;

        Fragment prev = fm.findFragmentByTag("verify_dialog");
        // A dialog that exists but is not visible does not count as running.
        if (prev != null && prev.isVisible()) {
            return true;
        }

        return false;
    }

    @Override
    public void onUpdateProfileSuccess(UpdateProfileDialogFragment dialog, ProfileUpdateResponseModel responseModel, Intent intent) {
        // OK now can navigate
        endVerification(this);
        // A null intent from the dialog falls back to booking. finish removes this screen from the
        // back stack.
        if (intent == null)
            intent = new Intent(this, BookCabActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    public void onUpdateProfileFailedAuthentication(UpdateProfileDialogFragment dialog, ProfileUpdateResponseModel responseModel) {
        // The entered code is left in place so the user can correct it and retry.
        Toast.makeText(this, R.string.verify_code_wrong, Toast.LENGTH_SHORT).show();
    }

    private void handleSmsVerifyCode() {

        // The guards run in order: views must exist, no animation may be pending, no dialog may be
        // open, and the screen must be resumed and not finishing; a code stays stored until all of
        // these pass.
        if (mEtCode == null)
            return; // Views are not set up yet

        if (mIsPendingVerify)
            return; // User is pending verifying...

        if (isVerifyRunning())
            return;

        if (!isActivityResumed() || isActivityFinishingOrDestroyed())
            return;

        final SharedPreferences prefs = getSharedPreferences(this);
        final String code = prefs.getString(SMS_VERIFY_CODE_KEY, null);

        if (TextUtils.isEmpty(code))
            return;

        // Be careful of rapidly receiving Broadcast messages of "SMS_VERIFY_CODE".
        // this might be done with a few milliseconds apart..
        prefs.edit().remove(SMS_VERIFY_CODE_KEY).apply();

        if (!checkVerifyCode(code))
            return;

        // The flag blocks clicks and further codes until the animation callback clears it and
        // submits the code.
        mIsPendingVerify = true;
        AppViewUtils.setTextAnimation(mEtCode, code, 100, new Runnable() {
            @Override
            public void run() {
                mIsPendingVerify = false;
                performVerify(code);
            }
        });
    }

}
