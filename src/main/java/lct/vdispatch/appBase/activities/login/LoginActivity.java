package lct.vdispatch.appBase.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lct.vdispatch.appBase.CompanyConfig;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.verify.VerificationActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileLoginRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileLoginResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.utils.BoolUtils;
import lct.vdispatch.appBase.utils.Country;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.KeyboardUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with a phone number in the company's default country. The server either signs the user
 * in at once or asks for the SMS code, which VerificationActivity takes.
 */
public class LoginActivity extends BaseActivity {

    private Country mCountry;
    private EditText mEtPhone;

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The dial code shown and the one sent both come from this country for the whole screen.
        mCountry = CompanyConfig.getDefaultCountry();
        mEtPhone = findViewById(R.id.etPhone);
        ((TextView) findViewById(R.id.tvDialCode)).setText(mCountry.getDialCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the booking screen of a signed-in user leaves the app instead of showing this.
        if (UserService.getInstance().isLoggedIn())
            finish();
    }

    //endregion

    //region Event Handlers

    public void btnLogin_Clicked(View v) {
        // Trimmed, so a phone of only spaces counts as empty.
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.login_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        KeyboardUtils.hideKeyboard(this);

        ProfileLoginRequestModel request = new ProfileLoginRequestModel();
        request.init(this);
        request.phone_dial_code = mCountry.getDialCode();
        request.phone_region_code = mCountry.getCode();
        request.phone_national = phone;

        // Clears any old code and listens for the SMS before the server sends it.
        VerificationActivity.beginVerification(this, true);
        sendLogin(this, request);
    }

    //endregion

    //region Login

    /**
     * Sends profileLogin behind a progress dialog and handles the answer. Shared with
     * LoginOptionsActivity, which sends a Google or Facebook token instead of a phone number.
     */
    public static void sendLogin(final Activity activity, ProfileLoginRequestModel request) {
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.busy_signing_in));
        Call<ProfileLoginResponseModel> call = PlexsussServiceFactory.create(Principal.create(activity)).profileLogin(request);
        // On Android, Retrofit runs the call in the background and delivers these callbacks on the
        // main thread, so they may touch the UI.
        call.enqueue(new Callback<ProfileLoginResponseModel>() {
            @Override
            public void onResponse(Call<ProfileLoginResponseModel> call, Response<ProfileLoginResponseModel> response) {
                // A screen that has closed gets no dialog dismissal, message or navigation. The
                // same holds for LoginOptionsActivity, which calls this too.
                if (activity.isFinishing() || activity.isDestroyed())
                    return;
                dialog.dismiss();
                // A null body, such as on an HTTP error, goes on as code 0 and ends at the
                // unknown-error dialog.
                handleLoginResponse(activity, response == null ? null : response.body());
            }

            @Override
            public void onFailure(Call<ProfileLoginResponseModel> call, Throwable t) {
                if (activity.isFinishing() || activity.isDestroyed())
                    return;
                dialog.dismiss();
                DialogUtils.showErrorInternet(activity);
            }
        });
    }

    /**
     * A user who still has to verify the phone goes to VerificationActivity; any other signed-in
     * user is saved and opens the booking screen as the only screen of the task.
     */
    private static void handleLoginResponse(Activity activity, ProfileLoginResponseModel responseModel) {
        int code = responseModel == null ? 0 : responseModel.code;
        UserResponse user = responseModel == null ? null : responseModel.user;
        // Success needs code 1 and a user. Code 1 without a user falls through to the unknown
        // error.
        if (code == 1 && user != null) {
            // The user is not saved on this branch; only the else branch saves the user, after no
            // verification is required.
            if (BoolUtils.isTrue(user.phone_verify_required)) {
                VerificationActivity.Arguments args = new VerificationActivity.Arguments();
                // Everything VerificationActivity needs to complete sign-in later is passed along,
                // including the access token.
                args.user_id = user.id;
                args.access_token = user.access_token;
                args.name = user.name;
                args.email = user.email;
                args.phone_verify_hashcode = user.phone_verify_hashcode;
                args.phone_dial_code = user.phone_dial_code;
                args.phone_region_code = user.phone_region_code;
                args.phone_national = user.phone_national;
                activity.startActivity(VerificationActivity.createIntent(activity, args));
            } else {
                UserService.getInstance().saveCurrentUser(user);
                // NEW_TASK with CLEAR_TASK removes the login screens, so back from booking cannot
                // return to them.
                activity.startActivity(new Intent(activity, BookCabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        } else if (code == 2003) {
            // 2003 gets the invalid-phone message and 1004 the rate-limit message. Any other code,
            // including 0 for no response, gets the unknown-error dialog.
            Toast.makeText(activity, R.string.update_profile_phone_invalid, Toast.LENGTH_LONG).show();
        } else if (code == 1004) {
            Toast.makeText(activity, R.string.api_rate_limited_error, Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showErrorUnknown(activity);
        }
    }

    //endregion
}
