/*
 * Exercises the sign-in paths that start at the splash. These are phone login with the code
 * delivered by an SMS Retriever broadcast, codes refused as empty or wrong, and Google sign-in
 * from the login options screen. login walks from the splash to the login screen and submits the
 * fixed phone number. Each test then follows the started activities with next, feeding in
 * broadcasts or activity results where the system would.
 */
package lct.vdispatch.appBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.activities.loginOptions.LoginOptionsActivity;
import lct.vdispatch.appBase.activities.splash.SplashScreen;
import lct.vdispatch.appBase.activities.verify.VerificationActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login with the SMS code, Google login, and the refused codes. */
public class LoginTest extends AppTestBase {
    private static final String PHONE = "2125550123";

    /** From the splash to the login screen, where the phone number is sent. */
    private LoginActivity login() {
        LoginActivity login = next(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void phoneLoginEndsByTheSmsBroadcast() throws Exception {
        // signIn creates an account with a verified phone, and a name is then saved on it.
        // Clearing the current user signs out locally, so the flow below starts logged out with an
        // existing account.
        UserResponse user = signIn(PHONE);
        ProfileUpdateRequestModel name = new ProfileUpdateRequestModel();
        name.init(app);
        name.name = "Ann Lee";
        PlexsussServiceFactory.create(UserService.getInstance().getPrincipal(app, user)).profileUpdate(name).execute();
        UserService.getInstance().saveCurrentUser(null);

        VerificationActivity verify = next(login(), VerificationActivity.class);
        // The server's last SMS text is broadcast as the retriever would deliver it. The
        // verification screen fills the code from it and continues without a tap.
        app.sendBroadcast(SmsRetriever.createRetrievedIntent(server.lastSms(PHONE)));
        BookCabActivity book = next(verify, BookCabActivity.class);
        assertEquals(server.lastSmsCode(PHONE), ((EditText) verify.findViewById(R.id.etCode)).getText().toString());
        assertEquals("Ann Lee", ((TextView) book.findViewById(R.id.name_edt_txt)).getText().toString());
        // The phone leads back to the same account, so the id matches the one signIn made and the
        // saved name shows in the drawer.
        assertEquals(user.id, UserService.getInstance().getCurrentUser().id);
    }

    @Test
    public void smsBeforeTheScreenOpensIsUsedByIt() {
        LoginActivity login = login();
        // Waiting until the server has sent the SMS lets the broadcast arrive before next builds
        // the verification screen, which must still use the code.
        waitFor(() -> server.lastSms(PHONE) != null);
        app.sendBroadcast(SmsRetriever.createRetrievedIntent(server.lastSms(PHONE)));
        next(next(login, VerificationActivity.class), BookCabActivity.class);
    }

    @Test
    public void refusesAnEmptyAndAWrongCode() {
        VerificationActivity verify = next(login(), VerificationActivity.class);
        app.sendBroadcast(SmsRetriever.createRetrievedIntent("Your code is 12345"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        verify.findViewById(R.id.btnVerify).performClick();
        // The broadcast message left the code field empty, so after two seconds the verify tap
        // still reports an empty code.
        assertEquals(verify.getString(R.string.verify_code_empty_error), ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.etCode)).setText("12345");
        verify.findViewById(R.id.btnVerify).performClick();
        String invalid = verify.getString(R.string.update_profile_verify_code_invalid);
        // The wrong code is refused by the server, so the toast appears only after the request
        // finishes.
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        // A refused code starts no screen and leaves no user signed in.
        assertTrue(shadowOf(verify).getNextStartedActivity() == null && !UserService.getInstance().isLoggedIn());
    }

    @Test
    public void googleLoginFromTheSplash() {
        server.setLoginOptions(true, false);
        // With these login options the splash leads to the options screen instead, where the
        // Facebook button is hidden.
        LoginOptionsActivity options = next(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginOptionsActivity.class);
        assertEquals(View.GONE, options.findViewById(R.id.btnFacebook).getVisibility());
        options.findViewById(R.id.btnPhone).performClick();
        // The phone button starts the login screen; the test stays on the options screen to try
        // Google next.
        next(options, LoginActivity.class);
        options.findViewById(R.id.btnGoogle).performClick();
        Intent signIn = shadowOf(options).getNextStartedActivity();
        // The sign-in intent must carry the server client id from the server's settings.
        assertEquals("standin-google-client-id", signIn.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        shadowOf(options).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignInAccount.createResultIntent(new GoogleSignInAccount("gid", "ann@example.com", "Ann")));
        next(options, BookCabActivity.class);
        assertTrue(UserService.getInstance().isLoggedIn());
    }
}
