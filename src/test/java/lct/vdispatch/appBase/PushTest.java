/*
 * Tests push registration, token refresh and the handling of two message types, "JD1" for trip
 * details and "MSG" for text. Services are not started automatically under Robolectric, so
 * register and push take the next service intent the app asked for, check its class and run it by
 * hand. The token and its "sent" flag are read from GcmHelper and its shared preferences, and the
 * server shows which token it received for a user. A JD1 message changes a stored Trip only under
 * conditions that the trip test goes through one case at a time.
 */
package lct.vdispatch.appBase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.realm.Realm;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.gcm.GcmHelper;
import lct.vdispatch.appBase.gcm.MyGcmListenerService;
import lct.vdispatch.appBase.gcm.MyInstanceIDListenerService;
import lct.vdispatch.appBase.gcm.MyRegIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and token refresh, and the "JD1" and "MSG" messages. */
public class PushTest extends AppTestBase {

    /** Runs the registration service the app asked for and returns the token it stored. */
    private String register() {
        // Registration has to have been requested already, or there is no next service to take.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyRegIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(MyRegIntentService.class, intent).create().startCommand(0, 1);
        // Registration finishes asynchronously, so the test polls until a token is stored.
        waitFor(() -> GcmHelper.getInstance().getToken(app) != null);
        return GcmHelper.getInstance().getToken(app);
    }

    /** Waits for the stored token to be marked as sent. */
    private void waitForSent() {
        // The flag turns true once the stored token has been uploaded.
        waitFor(() -> app.getSharedPreferences("GcmHelper", Context.MODE_PRIVATE).getBoolean("sent", false));
    }

    /** Sends the message as GCM's broadcast and runs the service that the app's receiver starts. */
    private void push(String type, String data) {
        // The broadcast carries the message type under T and the payload under D, addressed to the
        // app's package as a category.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("T", type).putExtra("D", data));
        // Idling runs the receiver, which starts the listener service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyGcmListenerService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registersAndRefreshesTheToken() throws Exception {
        long userId = signIn("2125550140").id;
        // Renamed on another device: the token upload's answer brings the new name.
        ProfileUpdateRequestModel rename = new ProfileUpdateRequestModel();
        rename.name = "Ann Lee";
        PlexsussServiceFactory.create(UserService.getInstance().getCurrentPrincipal(app)).profileUpdate(rename).execute();
        GcmHelper.getInstance().registerPushNotification(app);
        String token = register();
        waitForSent();
        // The server now holds this user's token.
        assertEquals(token, server.getPushToken(userId));
        // The answer to the token upload carries the user as the server has it, so the new name
        // reaches the stored user.
        assertEquals("Ann Lee", UserService.getInstance().getCurrentUser().name);

        // A refresh from the instance-ID service clears the stored token and asks for a new
        // registration.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertNull(GcmHelper.getInstance().getToken(app));
        String refreshed = register();
        waitForSent();
        // A new registration yields a different token, and that is the one sent to the server.
        assertNotEquals(token, refreshed);
        assertEquals(refreshed, server.getPushToken(userId));
    }

    @Test
    public void aTokenFetchedSignedOutIsSentByTheBookingScreen() throws Exception {
        // Registration runs before anyone signs in, so the token cannot be sent yet.
        GcmHelper.getInstance().registerPushNotification(app);
        String token = register();
        signIn("2125550141");
        setLocation(LAT, LON);
        // Setting up the booking screen sends the stored token for the user who signed in.
        Robolectric.buildActivity(BookCabActivity.class).setup();
        waitForSent();
        // No new registration is started, because the stored token is reused.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(token, GcmHelper.getInstance().getToken(app));
    }

    @Test
    public void tripDetailsWithStatus4NeedADriver() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            Trip trip = r.createObject(Trip.class, 1L);
            trip.setId("T1");
            trip.setStatus(1);
        });
        // The managed trip object shows the changes that later pushes write.
        Trip trip = realm.where(Trip.class).findFirst();
        // The format fills in the status and the minute of the server time, so each push is one
        // minute later. The JSON is left open so a drivers list can be added before the closing
        // brace.
        String details = "{'code':1,'trip':{'id':'T1','status':%d},'server_time':'2030-01-01T00:0%d:00Z'";
        // Status 4 without any driver is ignored, so the trip stays at 1.
        push("JD1", String.format(details, 4, 1) + "}");
        assertEquals(1, (int) trip.getStatus());
        // The same status with a driver is applied, and that driver becomes the current one.
        push("JD1", String.format(details, 4, 2) + ",'drivers':[{'id':'D1','name':'Bob'}]}");
        assertEquals(4, (int) trip.getStatus());
        assertEquals("Bob", trip.getCurrentDriver().getName());
        // Status 12 is applied without any driver.
        push("JD1", String.format(details, 12, 3) + "}");
        assertEquals(12, (int) trip.getStatus());
        realm.close();
    }

    @Test
    public void textMessageNotifiesOnlyInTheBackground() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The login screen is set up and in front.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        push("MSG", "Your driver is here");
        // While the app is in front, the text makes no notification.
        assertEquals(0, shadowOf(manager).size());

        // Pausing and stopping the only activity puts the app in the background.
        login.pause().stop();
        push("MSG", "Your driver is here");
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        // The notification is posted on channel_01, with the app name as title and the text as
        // body.
        assertEquals("channel_01", all.get(0).getChannelId());
        assertEquals(app.getString(R.string.app_Name), all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your driver is here", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
