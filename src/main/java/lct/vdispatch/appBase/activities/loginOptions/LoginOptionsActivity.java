/*
 * Signs the user in through Google or Facebook, or sends them on to the phone screen. Each social
 * button is shown only when its settings flag is set. The Facebook callback is registered once in
 * onCreate, and onActivityResult routes every result: the Google request code is read here, and
 * any other code goes to the Facebook callback manager. Both paths end by putting the provider's
 * token into a ProfileLoginRequestModel and handing it to LoginActivity.sendLogin, which runs the
 * progress dialog and handles the answer.
 */
package lct.vdispatch.appBase.activities.loginOptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileLoginRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.utils.DialogUtils;

/**
 * Offers Google and Facebook sign-in (each only when the settings allow it) and phone sign-in. A
 * social token is sent with profileLogin and the answer is handled as in LoginActivity.
 */
public class LoginOptionsActivity extends BaseActivity {

    /**
     * Marks the Google sign-in result in onActivityResult; results with any other request code are
     * passed to Facebook.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1001;

    /**
     * Made in onCreate and used again in onActivityResult, which feeds Facebook's results into it
     * so that the registered callback fires.
     */
    private CallbackManager mFacebookCallbackManager;

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_options);

        SettingsResponse settings = UserService.getInstance().getSettings();
        // When the settings are null, both social buttons are hidden and only phone sign-in is
        // left.
        boolean google = settings != null && settings.can_login_by_google;
        boolean facebook = settings != null && settings.can_login_by_facebook;
        findViewById(R.id.btnGoogle).setVisibility(google ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnFacebook).setVisibility(facebook ? View.VISIBLE : View.GONE);

        mFacebookCallbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager with this screen's manager;
        // results reach it only through the forwarding in onActivityResult.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ProfileLoginRequestModel request = new ProfileLoginRequestModel();
                request.init(LoginOptionsActivity.this);
                // Only the Facebook token is added after init; the phone fields stay unset.
                request.facebook_access_token = loginResult.getAccessToken().getToken();
                LoginActivity.sendLogin(LoginOptionsActivity.this, request);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                DialogUtils.showErrorUnknown(LoginOptionsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the booking screen of a signed-in user leaves the app instead of showing this.
        if (UserService.getInstance().isLoggedIn())
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result not meant for Google goes to the Facebook manager, whatever code it carries.
        if (requestCode != REQUEST_GOOGLE_SIGN_IN) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, which the catch
            // below handles; on success the ID token requested in btnGoogle_Clicked is sent.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            ProfileLoginRequestModel request = new ProfileLoginRequestModel();
            request.init(this);
            request.google_id_token = account.getIdToken();
            LoginActivity.sendLogin(this, request);
        } catch (ApiException ex) {
            // Cancelled or failed sign-in: the options stay on screen.
            ex.printStackTrace();
        }
    }

    //endregion

    //region Event Handlers

    public void btnGoogle_Clicked(View v) {
        // Reads the server client id from the settings without a null check; the button is visible
        // only when settings were present in onCreate.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(UserService.getInstance().getSettings().google_login_server_client_id)
                .requestEmail()
                .build();
        // The answer returns to onActivityResult under REQUEST_GOOGLE_SIGN_IN.
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    public void btnFacebook_Clicked(View v) {
        // The outcome comes back through onActivityResult into mFacebookCallbackManager and then
        // to the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void btnPhone_Clicked(View v) {
        // This screen stays below the phone screen and finishes itself in onResume once a user is
        // signed in.
        startActivity(new Intent(this, LoginActivity.class));
    }

    //endregion
}
