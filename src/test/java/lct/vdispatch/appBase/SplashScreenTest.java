/*
 * Checks where the splash goes after it loads settings: to login when nobody is signed in, or to
 * booking for a stored user. A server that cannot be reached, or one that lists no vehicle types,
 * leaves the splash on lyError. It does not move on by itself even after waiting, and Try again
 * loads the settings once more.
 */
package lct.vdispatch.appBase;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.activities.splash.SplashScreen;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash loads the settings and routes; a failed load shows lyError until Try again. */
public class SplashScreenTest extends AppTestBase {

    @Test
    public void opensLoginWhenNobodyIsSignedIn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next(splash, LoginActivity.class);
    }

    @Test
    public void opensBookingForAStoredUser() throws Exception {
        signIn("2125550101");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next(splash, BookCabActivity.class);
    }

    @Test
    public void unreachableServerShowsError() {
        // The server is stopped before the splash loads, so the settings request fails.
        server.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.lyError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noVehicleTypesShowsErrorThenTryAgainRoutes() {
        // Settings without any vehicle type count as a failed load.
        server.clearVehicleTypes();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.lyError).getVisibility() == View.VISIBLE);
        // After three seconds on the main looper, nothing has been started, so the error does not
        // retry by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Once a vehicle type exists, Try again loads and routes to login, since nobody is signed
        // in.
        server.addVehicleType(1, "Sedan", 3, 2);
        splash.findViewById(R.id.btnTryAgain).performClick();
        next(splash, LoginActivity.class);
    }
}
