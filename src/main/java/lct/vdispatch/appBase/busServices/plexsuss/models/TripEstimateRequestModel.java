/*
 * Gson sends both addresses with coordinates and the list of vehicle type ids; the answer holds
 * one EstimateResult for each id asked.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Body of trip/estimate: the two places and the vehicle types to price.
 */
public class TripEstimateRequestModel extends RequestModel {
    @SerializedName("from_address")
    public String from_address;

    @SerializedName("from_lat")
    public Double from_lat;

    @SerializedName("from_lon")
    public Double from_lon;

    @SerializedName("to_address")
    public String to_address;

    @SerializedName("to_lat")
    public Double to_lat;

    @SerializedName("to_lon")
    public Double to_lon;

    /**
     * Ids of the VehicleTypeResponse.id kind.
     */
    @SerializedName("vehicle_type_ids")
    public ArrayList<Integer> vehicle_type_ids;
}
