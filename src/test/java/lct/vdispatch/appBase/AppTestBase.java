package lct.vdispatch.appBase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;
import io.realm.Realm;
import lct.vdispatch.appBase.activities.submitTrip.SubmitTripActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.PlexussService;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileLoginRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.models.BookCabSessionData;
import lct.vdispatch.appBase.models.PlaceInfo;
import lct.vdispatch.appBase.utils.LocationManagerUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against a fresh dispatch server stand-in for each test, with an empty
 * local store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Where the stand-in's fleet drives (midtown Manhattan). */
    protected static final double LAT = DispatchServer.FLEET_LAT, LON = DispatchServer.FLEET_LON;

    protected DispatchServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        server = new DispatchServer();
        // Each test gets its own server and address, set before any activity makes a request.
        CompanyConfig.BASE_URL_COMPANY = server.start();
        // The cast holds only while the manifest's application class is App.
        app = (App) RuntimeEnvironment.getApplication();
        Realm realm = Realm.getDefaultInstance();
        // Empties the default Realm so users and trips from an earlier test do not show up.
        realm.executeTransaction(r -> r.deleteAll());
        realm.close();
        // The location singleton keeps the application of the test that made it.
        Field instance = LocationManagerUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulling the static field makes the next caller build a new instance on this test's
        // application. The field is found by name, so renaming it breaks this at run time.
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        // A new server per test, so SMS codes, trips and feedback never carry over.
        server.stop();
    }

    /** Runs the main looper, 100 ms of app time a step, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 300 steps, 30 s of app time, then the test fails. The condition is checked only
        // after a step, so even a condition that already holds costs 100 ms.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            try {
                // Real time for the server and network threads, which idling the looper does not
                // advance.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start the next one, and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] intent = new Intent[1];
        // Each call takes the intent off the queue, so the one found is kept in the array the
        // lambda writes to.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        // Built with the intent so its extras reach the new screen.
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    /** Grants the location permission and puts the device at the given place. */
    protected void setLocation(double lat, double lon) {
        // Both permissions are granted so the app's checks pass whichever one it asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Signs a rider in with a verified phone through the API, as the login and verification
     * screens do, and stores the user; the app settings are loaded too.
     */
    protected UserResponse signIn(String phone) throws Exception {
        ProfileLoginRequestModel login = new ProfileLoginRequestModel();
        login.init(app);
        login.phone_dial_code = "+1";
        login.phone_region_code = "US";
        login.phone_national = phone;
        // Sent with no principal, since no user is signed in yet; it makes the server send the SMS
        // code read below.
        UserResponse user = PlexsussServiceFactory.create(null).profileLogin(login).execute().body().user;
        ProfileUpdateRequestModel update = new ProfileUpdateRequestModel();
        update.init(app);
        // The code from the server's last SMS to this phone, as the user would type it.
        update.phone_verify_code = server.lastSmsCode(phone);
        // The principal comes from the user just returned, because no current user is saved yet.
        PlexussService service = PlexsussServiceFactory.create(UserService.getInstance().getPrincipal(app, user));
        user = service.profileUpdate(update).execute().body().user;
        // Saved first so getCurrentPrincipal below finds this user.
        UserService.getInstance().saveCurrentUser(user);
        lct.vdispatch.appBase.busServices.plexsuss.models.AppStartRequestModel start =
                new lct.vdispatch.appBase.busServices.plexsuss.models.AppStartRequestModel();
        start.init(app);
        UserService.getInstance().saveSettings(PlexsussServiceFactory.create(UserService.getInstance().getCurrentPrincipal(app))
                .appStart(start).execute().body().settings);
        return user;
    }

    /**
     * The submit screen with a booking as BookCabFragment hands it over: the first vehicle type at
     * a $12.50 estimate, the places on the fleet's meridian.
     */
    protected SubmitTripActivity openSubmit(String from, double fromLat, String to, double toLat) {
        BookCabSessionData data = new BookCabSessionData();
        data.fromPlace = place(from, fromLat);
        data.toPlace = place(to, toLat);
        // signIn must run first: the vehicle types come from the settings saved by its appStart
        // call.
        data.vehicleType = UserService.getInstance().getSettings().vehicle_types.get(0);
        data.estimatePrice = 12.5;
        return Robolectric.buildActivity(SubmitTripActivity.class, SubmitTripActivity.createIntent(app, data)).setup().get();
    }

    private static PlaceInfo place(String address, double lat) {
        PlaceInfo place = new PlaceInfo();
        place.address = address;
        place.lat = lat;
        // Every place shares the fleet's longitude, so distances depend only on latitude.
        place.lon = LON;
        return place;
    }
}
