/*
 * Calls PlexussService directly, with or without a Principal, and checks the codes and bodies that
 * the test server returns for login, phone verification, estimates, the life of a trip and card
 * creation. A response code of 1 means success in these tests. 2002 answers a wrong verification
 * code, 3001 a refused card and 1000 a principal the server does not accept. Each request model is
 * filled in after init(app). A service made from null sends no principal. The last test checks
 * what UserService keeps across init, and that the splash drops a user whose token is refused.
 */
package lct.vdispatch.appBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.activities.splash.SplashScreen;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.PlexussService;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.*;

import static org.junit.Assert.*;

/** The API client against the dispatch server stand-in, and what UserService keeps. */
public class PlexussApiTest extends AppTestBase {

    @Test
    public void loginSendsCodeThatVerifies() throws Exception {
        ProfileLoginRequestModel login = new ProfileLoginRequestModel();
        login.init(app);
        login.phone_dial_code = "+1";
        login.phone_national = "2125550102";
        // A login needs no principal, so the service is built from null.
        ProfileLoginResponseModel sent = PlexsussServiceFactory.create(null).profileLogin(login).execute().body();
        assertEquals(1, sent.code);
        // A new phone must still be verified after login.
        assertTrue(sent.user.phone_verify_required);

        // The principal is built from the login answer, so later calls act as that user.
        PlexussService service = PlexsussServiceFactory.create(UserService.getInstance().getPrincipal(app, sent.user));
        ProfileUpdateRequestModel update = new ProfileUpdateRequestModel();
        update.init(app);
        update.phone_verify_code = "12345";
        // A wrong code is answered with 2002 and does not verify the phone.
        assertEquals(2002, service.profileUpdate(update).execute().body().code);
        // The code the server last sent to this number verifies it.
        update.phone_verify_code = server.lastSmsCode("2125550102");
        ProfileUpdateResponseModel verified = service.profileUpdate(update).execute().body();
        assertEquals(1, verified.code);
        assertFalse(verified.user.phone_verify_required);
        assertEquals("2125550102", verified.user.phone_national);
    }

    @Test
    public void tripFromEstimateToCancelled() throws Exception {
        signIn("2125550103");
        PlexussService service = PlexsussServiceFactory.create(UserService.getInstance().getCurrentPrincipal(app));
        TripEstimateRequestModel estimate = new TripEstimateRequestModel();
        estimate.init(app);
        estimate.from_lat = LAT;
        // The chained assignment gives both ends the same longitude, so the trip runs due north.
        estimate.from_lon = estimate.to_lon = LON;
        estimate.to_lat = LAT + 0.05;
        // Two vehicle types are asked for, and the results come back in that order.
        estimate.vehicle_type_ids = new ArrayList<>(Arrays.asList(1, 3));
        List<TripEstimateResponseModel.EstimateResult> near = service.tripEstimate(estimate).execute().body().results;
        // The same request is reused with the destination twice as far, 0.1 instead of 0.05.
        estimate.to_lat = LAT + 0.1;
        List<TripEstimateResponseModel.EstimateResult> far = service.tripEstimate(estimate).execute().body().results;
        assertEquals(2, near.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(estimate.vehicle_type_ids.get(i).intValue(), far.get(i).vehicle_type_id);
            // For each vehicle type, the longer trip must cost more.
            assertTrue(far.get(i).price > near.get(i).price);
        }

        TripCreateRequestModel create = new TripCreateRequestModel();
        create.init(app);
        create.from_lat = LAT;
        create.from_lon = create.to_lon = LON;
        create.to_lat = LAT + 0.1;
        create.vehicle_type_id = 1;
        create.payment_method = Const.PAYMENT_METHOD_CASH;
        TripResponse trip = service.tripCreate(create).execute().body().trip;
        TripDetailsRequestModel details = new TripDetailsRequestModel();
        details.init(app);
        details.id = trip.id;
        // A new trip has status 1.
        assertEquals(1, (int) service.tripDetails(details).execute().body().trip.status);
        TripCancelRequestModel cancel = new TripCancelRequestModel();
        cancel.init(app);
        cancel.id = trip.id;
        // Cancelling sets status 12, both in the answer and in the server's stored trip.
        assertEquals(12, (int) service.tripCancel(cancel).execute().body().trip.status);
        assertEquals(12, server.getTrip(trip.id).get("status").getAsInt());

        PaymentCreateCustomerRequestModel card = new PaymentCreateCustomerRequestModel();
        card.init(app);
        card.card_number = "4242 4242 4242 4242";
        card.card_exp_month = 12;
        card.card_exp_year = 2030;
        PaymentCreateCustomerResponseModel customer = service.paymentCreateCustomer(card).execute().body();
        assertEquals("Visa", customer.brand);
        assertEquals("4242", customer.last4);
        // Changing only the last digit turns an accepted number into one the server refuses.
        card.card_number = "4242 4242 4242 4241";
        assertEquals(3001, service.paymentCreateCustomer(card).execute().body().code);
    }

    @Test
    public void headersComeFromThePrincipal() throws Exception {
        UserResponse user = signIn("2125550104");
        AppStartRequestModel start = new AppStartRequestModel();
        start.init(app);
        Principal principal = UserService.getInstance().getPrincipal(app, user);
        // The principal's headers make the server return that same user.
        assertEquals(user.id, PlexsussServiceFactory.create(principal).appStart(start).execute().body().user.id);
        // Without a principal the call still succeeds but carries no user.
        assertNull(PlexsussServiceFactory.create(null).appStart(start).execute().body().user);
        // A user id that no longer matches the token is rejected with 1000.
        principal.user_id++;
        assertEquals(1000, PlexsussServiceFactory.create(principal).appStart(start).execute().body().code);
        principal = UserService.getInstance().getPrincipal(app, user);
        // An unknown token is rejected the same way, even when the user id is right.
        principal.access_token = "unknown";
        assertEquals(1000, PlexsussServiceFactory.create(principal).appStart(start).execute().body().code);
    }

    @Test
    public void userServiceKeepsUserUntilAuthenticationFails() throws Exception {
        UserResponse user = signIn("2125550105");
        user.access_token = "revoked";
        // The user is saved and then reloaded by init, which shows the edited token was kept.
        UserService.getInstance().saveCurrentUser(user);
        UserService.init(app);
        assertEquals("revoked", UserService.getInstance().getCurrentUser().access_token);
        // Settings loaded at sign-in are kept as well, here three vehicle types.
        assertEquals(3, UserService.getInstance().getSettings().vehicle_types.size());

        // The server answers 1000 for the revoked token: the splash drops the user.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash reaches the server with the revoked token, signs the user out and opens
        // login.
        next(splash, LoginActivity.class);
        UserService.init(app);
        assertNull(UserService.getInstance().getCurrentUser());
        // A principal is still returned after sign-out, just without a token.
        assertNull(UserService.getInstance().getCurrentPrincipal(app).access_token);
        // Sign-out clears the user but keeps the settings.
        assertNotNull(UserService.getInstance().getSettings());
    }
}
