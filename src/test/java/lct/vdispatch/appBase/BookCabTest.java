/*
 * Drives the booking screen through its UI after signing a rider in and placing the device at the
 * fleet's position. pick fills pickup and destination through the place picker. fare and marked
 * read the estimate and which vehicle row looks selected. assertSubmitted and assertRefused tap
 * submit and check whether the submit screen was started. open must run first in each test,
 * because the other helpers use the screen and controller it stores.
 */
package lct.vdispatch.appBase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.bookCab.BookCabFragment;
import lct.vdispatch.appBase.activities.placePicker.NewPlacePickerActivity;
import lct.vdispatch.appBase.activities.submitTrip.SubmitTripActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.models.BookCabSessionData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking screen's fare estimate and the rules for submitting a booking. */
public class BookCabTest extends AppTestBase {
    /**
     * Kept so a test can drive lifecycle steps such as recreate or destroy on the same screen
     * instance.
     */
    private ActivityController<BookCabActivity> mController;
    private BookCabActivity mScreen;

    private UserResponse open() throws Exception {
        UserResponse user = signIn("2125550101");
        setLocation(LAT, LON);
        mController = Robolectric.buildActivity(BookCabActivity.class).setup();
        mScreen = mController.get();
        return user;
    }

    /** Taps the pickup or destination field and chooses a place in the picker. */
    private void pick(int field, String name, double lat) {
        mScreen.findViewById(field).performClick();
        // The tap starts the place picker. Its intent is kept because the booking screen's result
        // must be delivered against this same intent.
        Intent toPicker = shadowOf(mScreen).getNextStartedActivity();
        NewPlacePickerActivity picker = Robolectric.buildActivity(NewPlacePickerActivity.class, toPicker).setup().get();
        // The picker in turn starts the Places autocomplete screen. Answering that with a Place at
        // the given latitude on the fleet's meridian makes the picker set its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, Autocomplete.createResultIntent(
                Place.builder().setName(name).setAddress(name).setLatLng(new LatLng(lat, LON)).build()));
        shadowOf(mScreen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void pickBoth() {
        pick(R.id.tvFromText, "Times Square", LAT);
        pick(R.id.tvToText, "Central Park", LAT + 0.02);
    }

    private String fare() {
        return ((TextView) mScreen.findViewById(R.id.tvEstimateFare)).getText().toString();
    }

    private void tapType(int position) {
        ((RecyclerView) mScreen.findViewById(R.id.vehicleTypesRecyclerView)).getChildAt(position).performClick();
    }

    /** The vehicle type rows, once their animations are over: "x" for a row that looks selected. */
    private String marked() {
        // Idling one second of looper time lets the selection animations finish, so alpha is
        // exactly 1 only on a selected row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView types = mScreen.findViewById(R.id.vehicleTypesRecyclerView);
        StringBuilder marked = new StringBuilder();
        for (int i = 0; i < types.getChildCount(); i++)
            marked.append(types.getChildAt(i).getAlpha() == 1f ? "x" : "-");
        return marked.toString();
    }

    /** Submits and returns the booking handed to the submit screen. */
    private BookCabSessionData assertSubmitted() {
        mScreen.findViewById(R.id.imgSubmit).performClick();
        Intent intent = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(SubmitTripActivity.class.getName(), intent.getComponent().getClassName());
        // The booking reaches the submit screen as the serializable extra "data".
        return (BookCabSessionData) intent.getSerializableExtra("data");
    }

    private void assertRefused(int message) {
        mScreen.findViewById(R.id.imgSubmit).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        // A refusal must show the given message as the latest toast and must start no activity.
        assertNull(shadowOf(mScreen).getNextStartedActivity());
    }

    @Test
    public void showsTheFareOfTheSelectedVehicleType() throws Exception {
        open();
        pickBoth();
        // The stand-in charges base fare + miles * rate: 1.38 miles by Sedan (3 + 2/mi), by SUV (5 + 3/mi).
        waitFor(() -> fare().contains("$"));
        // The first vehicle type is selected without a tap: 3 + 2 × 1.38 gives 5.76.
        assertEquals("Estimated fare: $5.76", fare());
        // Index 1 is the SUV row, as the recreated-screen test confirms from the submitted
        // booking.
        tapType(1);
        // At once from the answer held: a new request would first show the bare label.
        assertEquals("Estimated fare: $9.15", fare());
        assertEquals("-x-", marked());
        assertSubmitted();
    }

    @Test
    public void aRecreatedScreenKeepsItsPlacesAndFare() throws Exception {
        open();
        pickBoth();
        waitFor(() -> fare().contains("$"));
        tapType(1);
        // recreate replaces the screen with a fresh instance, as on a configuration change; the
        // field must be reassigned because the old instance is destroyed.
        mScreen = mController.recreate().get();
        assertEquals("Times Square", ((TextView) mScreen.findViewById(R.id.tvFromText)).getText().toString());
        assertEquals("Estimated fare: $9.15", fare());
        assertEquals("-x-", marked());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Both picked places must still be marked on the map after recreation, at the latitudes
        // pickBoth used.
        assertTrue(map[0].getMarkers().stream().filter(Marker::isVisible).map(Marker::getPosition).toList()
                .containsAll(List.of(new LatLng(LAT, LON), new LatLng(LAT + 0.02, LON))));
        BookCabSessionData booking = assertSubmitted();
        assertEquals("SUV", booking.vehicleType.name);
        assertEquals(9.15, booking.estimatePrice, 0);
    }

    @Test
    public void leavingWhileTheFareIsEstimatedDoesNotCrash() throws Exception {
        open();
        pickBoth();
        // The estimate task is read from the fragment's private field right after the places are
        // picked, before any looper time lets it complete.
        Field field = BookCabFragment.class.getDeclaredField("mLastEstimateAsyncTask");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> estimate = (AsyncTask<?, ?, ?>) field.get(mScreen.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        mController.pause().stop().destroy();
        // The test passes if the task reaches FINISHED after its screen is destroyed without
        // throwing.
        waitFor(() -> estimate.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void submitNeedsAPickupAndAFareForTheSelectedType() throws Exception {
        open();
        // Nothing is picked yet, so the pickup check is the one that refuses.
        assertRefused(R.string.book_cab_please_select_pickup);
        // The server has stopped offering the selected Sedan.
        server.clearVehicleTypes();
        // Only a type with id 2 remains, so the first type, which is still selected, gets no
        // price; the fare then ends with the so-far label.
        server.addVehicleType(2, "SUV", 5, 3);
        pickBoth();
        waitFor(() -> fare().endsWith(app.getString(R.string.so_far)));
        assertRefused(R.string.book_cab_please_select_other_vehicle);
        server.clearVehicleTypes();
        // A new destination triggers a new estimate, now against an empty list of vehicle types.
        pick(R.id.tvToText, "Harlem", LAT + 0.05);
        waitFor(() -> fare().endsWith(app.getString(R.string.so_far)));
        assertRefused(R.string.cannot_found_drivers);
    }

    @Test
    public void aFailedEstimateOffersARetryAndDoesNotBlockSubmitting() throws Exception {
        UserResponse user = open();
        String token = user.access_token;
        // Saving an altered token makes the estimate request fail; waitFor then expects the retry
        // icon to appear.
        user.access_token = "revoked";
        UserService.getInstance().saveCurrentUser(user);
        pickBoth();
        View retry = mScreen.findViewById(R.id.imgRefreshEstimatePrice);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // A failed estimate must not stop the booking from reaching the submit screen.
        assertSubmitted();
        user.access_token = token;
        UserService.getInstance().saveCurrentUser(user);
        // With the original token restored, a retry must produce a priced fare.
        retry.performClick();
        waitFor(() -> fare().contains("$"));
    }
}
