/*
 * Copies a server trip-details response onto the locally stored Trip in the default Realm, inside
 * a single transaction. The trip is looked up by id and updated only if the response is newer than
 * what was stored. When the trip is assigned, the first driver in the response becomes a new
 * Driver object and the old drivers rotate: current becomes previous, and the older previous is
 * deleted. toDriverDTO creates Realm objects, so it only works inside that open transaction.
 */
package lct.vdispatch.appBase.busServices;

import io.realm.Realm;

import java.util.ArrayList;

import lct.vdispatch.appBase.busServices.plexsuss.models.DriverResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripStatus;
import lct.vdispatch.appBase.dtos.Driver;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.DateTimeHelper;

public class AppDataHelper {
    /**
     * Returns without writing when the model or its trip is missing. The Realm instance is opened
     * per call and closed in the finally block, whether the transaction commits or throws.
     * executeTransaction cancels the write if execute throws.
     */
    public static void saveTripDetailsResponseModel(final TripDetailsResponseModel model) {
        if (model == null || model.trip == null)
            return;

        final TripResponse tripResponse = model.trip;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Only trips already stored locally are updated. An unknown id ends the
                    // transaction with no changes, and no Driver objects are created.
                    Trip trip = realm.where(Trip.class)
                            .equalTo("id", tripResponse.id)
                            .findFirst();

                    if (trip == null)
                        return;

                    // Stale-response guard. It applies only when both the response and the trip
                    // have a server time. Example: stored 1000 ms and incoming 1000 ms gives 1000
                    // <= 1000, so the response is skipped; incoming 1001 ms is applied.
                    if (model.server_time != null && trip.getServerTime() != null && DateTimeHelper.toMillisUtc(model.server_time) <= trip.getServerTime())
                        return;

                    if (tripResponse.estimate_price != null)
                        trip.setEstimatePrice(tripResponse.estimate_price);

                    // Unlike the fields around it, status is written even when the response value
                    // is null, so it always mirrors the latest accepted response.
                    trip.setStatus(tripResponse.status);
                    if (tripResponse.cancelable != null) trip.setCancelable(tripResponse.cancelable);
                    if (tripResponse.rate != null) trip.setRate(tripResponse.rate);
                    if (tripResponse.comment != null) trip.setComment(tripResponse.comment);

                    if (tripResponse.price != null) trip.setPrice(tripResponse.price);
                    if (tripResponse.paid_amount != null) trip.setPaidAmount(tripResponse.paid_amount);
                    if (tripResponse.paid_fee != null) trip.setPaidFee(tripResponse.paid_fee);
                    if (tripResponse.paid_fee_percent != null) trip.setPaidFeePercent(tripResponse.paid_fee_percent);
                    if (tripResponse.paid_cc_last4 != null) trip.setPaidCC_Last4(tripResponse.paid_cc_last4);
                    if (tripResponse.paid_cc_brand != null) trip.setPaidCC_Brand(tripResponse.paid_cc_brand);

                    // Records the accepted response's time, which the guard above compares against
                    // on the next call.
                    if (model.server_time != null)
                        trip.setServerTime(DateTimeHelper.toMillisUtc(model.server_time));

                    // Uses the status just written, so the driver handling follows the incoming
                    // response rather than the previous state.
                    if (TripStatus.isAssigned(trip.getStatus())) {
                        ArrayList<DriverResponse> drivers = model.drivers;
                        if (drivers != null && !drivers.isEmpty()) {
                            // Only the first driver in the list is used, and any others are
                            // ignored. A new Driver row is created on every accepted assigned
                            // response, even for the same driver id.
                            Driver driver = toDriverDTO(realm, trip, drivers.get(0));

                            if (driver != null) {
                                Driver currentAvaliableDriver = trip.getCurrentDriver();
                                Driver previousAvailableDriver = trip.getPreviousDriver();

                                // cancel previous driver when assign new one
                                if (currentAvaliableDriver != null) {
                                    // delete the previous driver if it is not the current one
                                    if (previousAvailableDriver != null && currentAvaliableDriver != previousAvailableDriver)
                                        previousAvailableDriver.deleteFromRealm();

                                    // backup previous avaliable driver (as new previous)
                                    trip.setPreviousDriver(currentAvaliableDriver);
                                }

                                trip.setCurrentDriver(driver);
                            }
                        }
                    } else {
                        // For any status that is not assigned, no new driver is attached, but the
                        // same rotation runs. The current driver is also kept as current, so
                        // afterwards both fields point at the same object.
                        Driver currentAvaliableDriver = trip.getCurrentDriver();
                        Driver previousAvailableDriver = trip.getPreviousDriver();

                        if (currentAvaliableDriver != null)
                        {
                            // delete the previous driver if it is not the current one
                            if (previousAvailableDriver != null && currentAvaliableDriver != previousAvailableDriver)
                                previousAvailableDriver.deleteFromRealm();

                            // backup previous avaliable driver (as new previous)
                            trip.setPreviousDriver(currentAvaliableDriver);
                        }
                    }
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Must run inside an open write transaction, because createObject needs one. It returns null
     * only for a null response. Otherwise it returns a managed Driver owned by the trip, with
     * every field copied as is, including nulls.
     */
    private static Driver toDriverDTO(Realm realm, Trip trip, DriverResponse driverResponse)
    {
        if (driverResponse == null)
            return null;

        Driver driver = realm.createObject(Driver.class);
        driver.setOwner(trip);
        driver.setId(driverResponse.id);
        driver.setLocalId(driverResponse.local_id);
        driver.setCompanyName(driverResponse.company_name);
        driver.setCompanyBaseLic(driverResponse.company_baseLic);
        driver.setName(driverResponse.name);
        driver.setAvatar(driverResponse.avatar);
        driver.setPhone(driverResponse.phone);
        driver.setVehiclePlate(driverResponse.vehicle_plate);
        driver.setVehicleName(driverResponse.vehicle_name);
        driver.setVehicleColor(driverResponse.vehicle_color);
        driver.setVehicleModel(driverResponse.vehicle_model);
        driver.setVehicleThumbnail(driverResponse.vehicle_thumbnail);
        driver.setLat(driverResponse.lat);
        driver.setLon(driverResponse.lon);

        return  driver;
    }
}
