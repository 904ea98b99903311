package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Answer of trip/estimate: one price per asked vehicle type.
 */
public class TripEstimateResponseModel {
    @SerializedName("code")
    public int code;

    @SerializedName("results")
    public ArrayList<EstimateResult> results;

    /**
     * The price of one vehicle type.
     */
    public static class EstimateResult {
        /**
         * Primitive: matches an id of the request's vehicle_type_ids, or reads as 0 if missing.
         */
        @SerializedName("vehicle_type_id")
        public int vehicle_type_id;

        /**
         * Boxed, so check for null before unboxing.
         */
        @SerializedName("price")
        public Double price;
    }
}
