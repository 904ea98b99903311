package lct.vdispatch.appBase.models;

import java.io.Serializable;

import lct.vdispatch.appBase.busServices.plexsuss.models.VehicleTypeResponse;

/**
 * The booking screen's state: places, chosen vehicle type and its estimated price.
 */
public class BookCabSessionData implements Serializable {

    /** Set once the booking was submitted, so the screen clears its places on return. */
    public boolean bookcab_fragment_submitted;
    /**
     * Kept through Java serialization, so the type of every field must be Serializable as well.
     */
    public Double estimatePrice;
    public PlaceInfo fromPlace;
    public PlaceInfo toPlace;
    public VehicleTypeResponse vehicleType;
}
