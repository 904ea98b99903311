package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A vehicle type of the settings with the rates the server prices by; Serializable as it travels in BookCabSessionData.
 */
public class VehicleTypeResponse implements Serializable {
    /**
     * New fields must be Serializable too, as instances travel in BookCabSessionData.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    /**
     * Rates are boxed; null when the server sends none.
     */
    @SerializedName("base_fare")
    public Double base_fare;

    @SerializedName("per_mile")
    public Double per_mile;
}
