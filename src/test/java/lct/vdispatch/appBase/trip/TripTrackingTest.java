/*
 * Drives the booking flow through Robolectric activities against the test server: every test signs
 * in and opens the submit screen, then either submits and follows the TrackDriverActivity it
 * starts or checks what stops a submit. Trips are read back from the Realm store through
 * storedTrip and from the server's copy by that trip's id, and screen updates that arrive later
 * are awaited with waitFor before asserting.
 */
package lct.vdispatch.appBase.trip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Calendar;

import io.realm.Realm;
import io.realm.Sort;
import lct.vdispatch.appBase.AppTestBase;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.splash.SplashScreen;
import lct.vdispatch.appBase.activities.submitTrip.SubmitTripActivity;
import lct.vdispatch.appBase.activities.trackingTrip.TrackDriverActivity;
import lct.vdispatch.appBase.dtos.Trip;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submitting a booking, then tracking it until a driver comes, it ends or it is resumed. */
public class TripTrackingTest extends AppTestBase {

    /** Signs in and opens the submit screen, the pickup about two miles north of the fleet. */
    private SubmitTripActivity submitScreen() throws Exception {
        signIn("2125550101");
        return openSubmit("W 96th St", LAT + 0.03, "Times Sq", LAT);
    }

    /**
     * Submits the default cash booking and returns the tracking screen that the submit starts.
     */
    private TrackDriverActivity book() throws Exception {
        SubmitTripActivity submit = submitScreen();
        submit.findViewById(R.id.btnSubmit).performClick();
        return next(submit, TrackDriverActivity.class);
    }

    /** The newest stored trip. */
    private static Trip storedTrip() {
        // The highest objectId comes first; first(null) gives null when no trip is stored, which
        // the server-down test asserts.
        return Realm.getDefaultInstance().where(Trip.class).sort("objectId", Sort.DESCENDING).findAll().first(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cashBookingOpensTracking() throws Exception {
        SubmitTripActivity submit = submitScreen();
        assertEquals("$12.50", text(submit, R.id.tvEstimate));
        assertEquals("Cash", text(submit, R.id.tvPaymentMethod));
        submit.findViewById(R.id.btnSubmit).performClick();
        TrackDriverActivity tracking = next(submit, TrackDriverActivity.class);

        assertTrue(submit.isFinishing());
        // Reads the server's copy of the trip, so this proves the payment was sent as lowercase
        // cash while the label reads Cash.
        assertEquals("cash", server.getTrip(storedTrip().getId()).get("payment_method").getAsString());
        // The status text fills in later, so wait until it is non-empty before comparing it.
        waitFor(() -> text(tracking, R.id.tvStatusMessage).length() > 0);
        assertEquals(app.getString(R.string.trip_status_finding_a_driver), text(tracking, R.id.tvStatusMessage));
        assertEquals("$12.50", text(tracking, R.id.tvPriceValue).trim());
    }

    @Test
    public void assignedDriverShowsThenCompletionCloses() throws Exception {
        TrackDriverActivity tracking = book();
        String id = storedTrip().getId();
        server.assignNearestDriver(id);
        waitFor(() -> text(tracking, R.id.tvDriverName).length() > 0);
        // The nearest driver is 1.47 miles away, at the settings' 20 mph.
        assertEquals("Ahmed Khan", text(tracking, R.id.tvDriverName));
        assertEquals("Chevrolet Suburban", text(tracking, R.id.tvVehicleName));
        assertEquals("NYC-7055", text(tracking, R.id.tvVehiclePlate));
        // 1.47 miles at 20 mph is 4.41 minutes, shown as 4.
        assertTrue(text(tracking, R.id.tvStatusMessage).endsWith("(ETA 4 min)"));

        // Server status 10 must close tracking on its own and show the thanks toast.
        server.setTripStatus(id, 10);
        waitFor(tracking::isFinishing);
        assertEquals(app.getString(R.string.complete_trip_thanks_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelEndsTheTripAndItIsNotResumed() throws Exception {
        setLocation(LAT, LON);
        TrackDriverActivity tracking = book();
        tracking.findViewById(R.id.btnCancelTrip).performClick();
        waitFor(tracking::isFinishing);
        // The cancel's status 12 must reach both the server and the stored Realm trip.
        assertEquals(12, server.getTrip(storedTrip().getId()).get("status").getAsInt());
        assertEquals(12, (int) storedTrip().getStatus());

        // With the newest trip cancelled, opening BookCabActivity must start nothing, unlike
        // startingAgainResumesTheNewestTrip, where it opens tracking.
        BookCabActivity bookCab = Robolectric.buildActivity(BookCabActivity.class).setup().get();
        waitFor(() -> true);
        assertNull(shadowOf(bookCab).getNextStartedActivity());
    }

    @Test
    public void aCancelRefusedOnBoardKeepsTrackingOpen() throws Exception {
        TrackDriverActivity tracking = book();
        // The server moves the trip to status 7 before the click, so the cancel below is the one
        // that gets refused.
        server.setTripStatus(storedTrip().getId(), 7);
        tracking.findViewById(R.id.btnCancelTrip).performClick();
        // The next poll brings the on-board status, well after the cancel's answer.
        waitFor(() -> storedTrip().getStatus() == 7);
        assertFalse(tracking.isFinishing());
    }

    @Test
    public void startingAgainResumesTheNewestTrip() throws Exception {
        setLocation(LAT, LON);
        // Two trips are booked and their tracking screens closed, so the resume has to pick the
        // newer one.
        book().finish();
        book().finish();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash leads to BookCabActivity, which opens tracking; its objectId extra must name
        // the newest stored trip, with -1 only as the default when the extra is absent.
        TrackDriverActivity tracking = next(next(splash, BookCabActivity.class), TrackDriverActivity.class);
        assertEquals(storedTrip().getObjectId(), tracking.getIntent().getLongExtra("objectId", -1));
    }

    /** Picks a departure the given minutes ahead in the date and time dialogs; returns it in millis. */
    private static long pickLater(SubmitTripActivity submit, int minutes) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis() + minutes * 60000L);
        ((View) submit.findViewById(R.id.tvDepartureAt).getParent()).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops seconds and millis, which the time dialog cannot carry; for example 10:20:45.300
        // becomes 10:20:00.000.
        return at.getTimeInMillis() / 60000 * 60000;
    }

    @Test
    public void laterBookingNeedsFifteenMinutes() throws Exception {
        SubmitTripActivity submit = submitScreen();
        // Ten minutes is under the 15-minute minimum, so the pick is refused with a toast and the
        // label stays Now.
        pickLater(submit, 10);
        assertEquals(app.getString(R.string.submit_trip_book_later_too_soon, 15), ShadowToast.getTextOfLatestToast());
        assertEquals("Now", text(submit, R.id.tvDepartureAt));

        long at = pickLater(submit, 20);
        submit.findViewById(R.id.btnSubmit).performClick();
        next(submit, TrackDriverActivity.class);
        String departure = server.getTrip(storedTrip().getId()).get("departure_at").getAsString();
        // departure_at is an ISO-8601 instant on the server and must equal the minute-truncated
        // pick.
        assertEquals(at, Instant.parse(departure).toEpochMilli());
    }

    @Test
    public void settingsTurnOffCashAndBookLater() throws Exception {
        server.setSetting("cash_disabled", true);
        server.setSetting("book_later_disabled", true);
        SubmitTripActivity submit = submitScreen();
        assertFalse(submit.findViewById(R.id.lyBookLater).isShown());
        // With cash off, submitting shows only the select-payment toast and starts no activity.
        submit.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.submit_trip_select_payment_method), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(submit).getNextStartedActivity());
    }

    @Test
    public void submitWithTheServerDownShowsAnError() throws Exception {
        SubmitTripActivity submit = submitScreen();
        // The server stops after the screen has loaded, so only the submit request fails: an error
        // dialog shows, the button is enabled, the screen stays open and no trip is stored.
        server.stop();
        View button = submit.findViewById(R.id.btnSubmit);
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(button.isEnabled());
        assertFalse(submit.isFinishing());
        assertNull(storedTrip());
    }
}
