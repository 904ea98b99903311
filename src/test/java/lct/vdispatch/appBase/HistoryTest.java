/*
 * Books trips on the submit screen, moves them through states on the DispatchServer, and stores
 * their details as the app would. It then checks the history list, the trip details screen and the
 * feedback screen. book returns each trip's id from the local Realm store, and refresh fetches a
 * trip's server state into that store. send types and submits feedback, and it waits for the
 * screen to close only when the text should be accepted.
 */
package lct.vdispatch.appBase;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.feedback.FeedbackActivity;
import lct.vdispatch.appBase.activities.history.HistoryScreenActivity;
import lct.vdispatch.appBase.activities.submitTrip.SubmitTripActivity;
import lct.vdispatch.appBase.activities.tripDetails.TripDetailsActivity;
import lct.vdispatch.appBase.busServices.AppDataHelper;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsRequestModel;
import lct.vdispatch.appBase.dtos.Trip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** History, trip details, and feedback with and without a trip. */
public class HistoryTest extends AppTestBase {

    @Test
    public void historyListsTripsAndShowsTheirDetails() throws Exception {
        // Fixes Joda-Time's default zone to New York, the zone the expected title below is
        // computed in, so the result does not depend on the machine's zone.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        signIn("2125550101");
        // The three pickups differ because book finds each trip by its pickup address.
        String done = book("1 Main St", "9 Elm St"), cancelled = book("2 Oak Ave", "3 Pine Rd");
        book("4 Ash Ln", "5 Bay St");
        finish(done);
        server.setTripStatus(cancelled, 12);
        // Only two trips are refreshed after a change on the server; the third is expected only
        // under the rides tab.
        refresh(cancelled);

        HistoryScreenActivity screen = Robolectric.buildActivity(HistoryScreenActivity.class).setup().get();
        // The list must hold exactly the two refreshed trips, with the one changed by
        // setTripStatus first.
        waitFor(() -> list(screen).getChildCount() == 2);
        ListView history = list(screen);
        assertEquals(cancelled, ((Trip) history.getItemAtPosition(0)).getId());
        assertEquals("Cancelled", text(history.getChildAt(0), R.id.tvStatus));
        assertEquals("Completed", text(history.getChildAt(1), R.id.tvStatus));

        // performItemClick takes the row view, its position and its id.
        history.performItemClick(history.getChildAt(1), 1, 0);
        TripDetailsActivity details = next(screen, TripDetailsActivity.class);
        JsonObject trip = server.getTrip(done);
        // The title is the trip's departure_at instant shown in New York as month, day, year and
        // 12-hour time, upper-cased; for example, 14:05 there ends the title with "02:05 PM".
        assertEquals(OffsetDateTime.parse(trip.get("departure_at").getAsString()).atZoneSameInstant(ZoneId.of("America/New_York"))
                .format(DateTimeFormatter.ofPattern("MMM dd yyyy, hh:mm a", Locale.US)).toUpperCase(), text(details, R.id.tvScreenTitle));
        TextView callNo = details.findViewById(R.id.tvBookingIdValue);
        assertEquals("CN-" + trip.get("call_no").getAsLong(), callNo.getText().toString());
        // A long press switches the booking field from the call number to the full trip id.
        callNo.performLongClick();
        assertEquals(done, callNo.getText().toString());
        assertEquals("1 Main St", text(details, R.id.tvFromAddress));
        assertEquals("9 Elm St", text(details, R.id.tvToAddress));
        assertEquals("Fare: $20.00", text(details, R.id.tvFare));
        // These figures come from setTripPayment in finish: fare 20.0, paid 20.6 including a 0.6
        // fee at 3 percent, card ending 4242.
        assertEquals("Paid: $20.60 (incl. 3% fee: $0.60) by card ending in 4242", text(details, R.id.tvPaid));
        // The driver fields come from assignNearestDriver in finish.
        assertEquals("D1", text(details, R.id.tvDriverNo));
        assertEquals("John Carter", text(details, R.id.tvDriverName));

        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("The trip was cancelled", text(next(screen, TripDetailsActivity.class), R.id.tvRateTitle));

        // The rides tab lists only the trip that was booked but never refreshed.
        screen.findViewById(R.id.tabRides).performClick();
        waitFor(() -> list(screen).getChildCount() == 1);
        assertEquals("4 Ash Ln", text(list(screen).getChildAt(0), R.id.tvFrom));
    }

    @Test
    public void reportSendsTheTextWithTheTripAndDriver() throws Exception {
        signIn("2125550101");
        String id = book("1 Main St", "9 Elm St");
        finish(id);
        // The details screen is opened directly, with the trip read back from the local store.
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class,
                TripDetailsActivity.createIntent(app, stored(id))).setup().get();
        details.findViewById(R.id.btnReport).performClick();
        FeedbackActivity feedback = next(details, FeedbackActivity.class);
        assertEquals("Report an Issue", text(feedback, R.id.tvScreenTitle));

        send(feedback, "Driver was late");
        // The first feedback the server received must carry the text, the trip id, and the driver
        // with company details.
        JsonObject sent = server.getFeedback().get(0);
        assertEquals("Driver was late", sent.get("text").getAsString());
        assertEquals(id, sent.getAsJsonObject("trip").get("id").getAsString());
        assertEquals("John Carter", sent.getAsJsonObject("driver").get("name").getAsString());
        assertEquals("Midtown Cabs", sent.getAsJsonObject("driver").get("company_name").getAsString());
        assertEquals("B02411", sent.getAsJsonObject("driver").get("company_baseLic").getAsString());
    }

    @Test
    public void supportFromTheDrawerChecksTheLimitsAndSendsTheTextAlone() throws Exception {
        signIn("2125550101");
        setLocation(LAT, LON);
        BookCabActivity book = Robolectric.buildActivity(BookCabActivity.class).setup().get();
        ((NavigationView) book.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Support, 0);
        // Choosing Support in the drawer menu must open the feedback screen.
        FeedbackActivity feedback = next(book, FeedbackActivity.class);
        assertEquals("Support", text(feedback, R.id.tvScreenTitle));

        feedback.findViewById(R.id.btnCallSupport).performClick();
        // The call button opens the dialer with the support number rather than placing the call.
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+18005550100", dial.getDataString());

        // Text made only of spaces is refused as empty.
        send(feedback, "   ");
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        String max = "x".repeat(300);
        // 301 characters is one over the limit, so this is refused.
        send(feedback, max + "y");
        assertEquals("Your message is too long (max 300 characters)", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getFeedback().isEmpty());

        // Surrounding spaces are trimmed before the length check, so this 302-character input is
        // accepted and sent as exactly the 300 x's.
        send(feedback, " " + max + " ");
        List<JsonObject> sent = server.getFeedback();
        assertEquals(max, sent.get(0).get("text").getAsString());
        // Feedback sent from the drawer carries neither a trip nor a driver.
        assertFalse(sent.get(0).has("trip") || sent.get(0).has("driver"));
    }

    /** Types the text and taps Send; a sent text waits for the thanks and the screen closing. */
    private void send(FeedbackActivity feedback, String text) {
        ((TextView) feedback.findViewById(R.id.edFeedback)).setText(text);
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The test mirrors the screen's rules: trimmed text that is non-empty and at most 300
        // characters is sent, and the screen closes. Refused text returns at once so the caller
        // can read the toast; if the rules differed, waitFor would fail with a timeout.
        if (!text.trim().isEmpty() && text.trim().length() <= 300) {
            waitFor(feedback::isFinishing);
            assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Books a cash trip on the submit screen, as the booking screen hands it over; returns its id. */
    private String book(String from, String to) {
        SubmitTripActivity submit = openSubmit(from, LAT, to, LAT + 0.05);
        submit.findViewById(R.id.btnSubmit).performClick();
        // The screen closes once the booking is sent, and by then the trip is in the local store.
        waitFor(submit::isFinishing);
        Realm realm = Realm.getDefaultInstance();
        // findFirst takes the first trip with this pickup, so pickups must differ within one test.
        String id = realm.where(Trip.class).equalTo("fromAddress", from).findFirst().getId();
        realm.close();
        return id;
    }

    /** The stand-in completes the trip, paid by card with a 3% fee; the app stores its details. */
    private void finish(String id) throws Exception {
        server.assignNearestDriver(id);
        server.setTripStatus(id, 10);
        server.setTripPayment(id, 20.0, 20.6, 0.6, 3.0, "4242", "Visa");
        refresh(id);
    }

    /** Fetches the trip's details and stores them as the tracking screen and push messages do. */
    private void refresh(String id) throws Exception {
        TripDetailsRequestModel request = new TripDetailsRequestModel();
        request.init(app);
        request.id = id;
        // The details are fetched with the current rider's credentials and saved through
        // AppDataHelper.
        AppDataHelper.saveTripDetailsResponseModel(PlexsussServiceFactory.create(UserService.getInstance()
                .getCurrentPrincipal(app)).tripDetails(request).execute().body());
    }

    private static Trip stored(String id) {
        Realm realm = Realm.getDefaultInstance();
        Trip trip = realm.where(Trip.class).equalTo("id", id).findFirst();
        realm.close();
        return trip;
    }

    private static ListView list(HistoryScreenActivity screen) {
        return screen.findViewById(R.id.listView);
    }

    private static String text(Object root, int id) {
        // Activity and View both declare findViewById but share no type for it, so the root is
        // cast to whichever it is; any other object throws ClassCastException.
        TextView view = root instanceof android.app.Activity ? ((android.app.Activity) root).findViewById(id)
                : ((android.view.View) root).findViewById(id);
        return view.getText().toString();
    }
}
