/*
 * Checks how AppDataHelper.saveTripDetailsResponseModel merges server trip details into a stored
 * Trip. Before each test, trip T1 is stored with status 1 and server time 1000, and the Realm
 * stays open until after the test. save builds a details answer with one driver and hands it to
 * the helper. In these tests, details are applied only when they name a stored trip and carry a
 * later server time. A new driver becomes the current one and the old one becomes the previous
 * one, and a driver that is pushed out of both places is deleted.
 */
package lct.vdispatch.appBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import lct.vdispatch.appBase.busServices.AppDataHelper;
import lct.vdispatch.appBase.busServices.plexsuss.models.DriverResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripStatus;
import lct.vdispatch.appBase.dtos.Driver;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.DateTimeHelper;
import lct.vdispatch.appBase.utils.PrimaryKeyFactory;

import static org.junit.Assert.*;

/** AppDataHelper.saveTripDetailsResponseModel writes server trip details into the stored trip. */
public class TripDetailsStoreTest extends AppTestBase {
    /**
     * This Realm stays open for the whole test so mTrip stays readable, and closeRealm closes it.
     */
    private Realm mRealm;
    private Trip mTrip;

    @Before
    public void storeTrip() {
        mRealm = Realm.getDefaultInstance();
        mRealm.executeTransaction(r -> {
            // The primary key comes from PrimaryKeyFactory, so the trip gets whatever key the
            // factory gives out next.
            mTrip = r.createObject(Trip.class, PrimaryKeyFactory.getInstance().nextKey(Trip.class));
            mTrip.setId("T1");
            mTrip.setStatus(1);
            mTrip.setServerTime(1000L);
        });
    }

    @After
    public void closeRealm() {
        mRealm.close();
    }

    /**
     * The server time is passed in milliseconds and turned into the response's UTC time form.
     */
    private static void save(String tripId, int status, long serverTime, String driverId) {
        TripDetailsResponseModel model = new TripDetailsResponseModel();
        model.trip = new TripResponse();
        model.trip.id = tripId;
        model.trip.status = status;
        model.server_time = DateTimeHelper.fromMillisUtc(serverTime);
        model.drivers = new ArrayList<>();
        model.drivers.add(new DriverResponse());
        model.drivers.get(0).id = driverId;
        AppDataHelper.saveTripDetailsResponseModel(model);
    }

    @Test
    public void newerDetailsAssignAndRotateDriversSeenByListener() {
        List<Integer> seen = new ArrayList<>();
        RealmResults<Trip> trips = mRealm.where(Trip.class).findAllAsync();
        // The listener records the status of the first trip each time the results change.
        trips.addChangeListener(r -> seen.add(r.first(null).getStatus()));
        // The first call delivers the async query's initial result, with status 1.
        waitFor(() -> seen.size() == 1);

        // 2000 is later than the stored 1000, so the details are applied and the listener is
        // called again.
        save("T1", 4, 2000, "D1");
        waitFor(() -> seen.size() == 2);
        assertEquals(4, (int) seen.get(1));
        assertTrue(TripStatus.isAssigned(mTrip.getStatus()));
        Driver first = mTrip.getCurrentDriver();
        assertEquals("D1", first.getId());
        // The first driver has no predecessor.
        assertNull(mTrip.getPreviousDriver());

        save("T1", 5, 3000, "D2");
        waitFor(() -> seen.size() == 3);
        assertEquals(5, (int) seen.get(2));
        assertEquals("D2", mTrip.getCurrentDriver().getId());
        // The driver the trip held before is now its previous driver.
        assertSame(first, mTrip.getPreviousDriver());

        // A third driver pushes out the first one, which leaves the store.
        save("T1", 5, 4000, "D3");
        assertEquals("D2", mTrip.getPreviousDriver().getId());
        // The first driver is gone from the store, leaving only D2 and D3.
        assertEquals(2, mRealm.where(Driver.class).findAll().size());
    }

    @Test
    public void repeatedStaleOrUnknownDetailsChangeNothing() {
        save("T1", 4, 2000, "D1");
        Driver first = mTrip.getCurrentDriver();
        // The same server time again changes nothing.
        save("T1", 4, 2000, "D1");
        // A server time of 1500 is older than the stored 2000, so the details are ignored.
        save("T1", 7, 1500, "D2");
        // An unknown trip id is neither applied nor added.
        save("T9", 7, 5000, "D3");
        assertEquals(4, (int) mTrip.getStatus());
        assertEquals(2000L, (long) mTrip.getServerTime());
        assertSame(first, mTrip.getCurrentDriver());
        assertNull(mTrip.getPreviousDriver());
        assertEquals(1, mRealm.where(Trip.class).findAll().size());
        // Only D1 is stored, because the ignored details added no drivers.
        assertEquals(1, mRealm.where(Driver.class).findAll().size());
    }
}
