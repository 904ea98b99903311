package lct.vdispatch.appBase;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.activities.splash.SplashScreen;

import static org.junit.Assert.assertEquals;

/** J1: the splash loads the settings and routes. */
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
}
