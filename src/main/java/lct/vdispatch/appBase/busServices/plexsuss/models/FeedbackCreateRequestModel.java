/*
 * Gson serializes the trip and driver as nested objects under "trip" and "driver" next to the
 * text. It does not extend RequestModel, as the other request bodies here do, so it carries only
 * these three fields.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

/**
 * Body of feedback/create; trip and driver stay null for a support request.
 */
public class FeedbackCreateRequestModel {
    @SerializedName("trip")
    public TripDetails trip;

    @SerializedName("driver")
    public DriverDetails driver;

    @SerializedName("text")
    public String text;

    /**
     * The reported trip as stored on the device.
     */
    public static class TripDetails {
        @SerializedName("id")
        public String id;

        /**
         * Boxed types let an unknown value stay null, so it is not sent as 0.
         */
        @SerializedName("call_no")
        public Long call_no;

        @SerializedName("status")
        public Integer status;

        @SerializedName("from")
        public String from;

        @SerializedName("to")
        public String to;

        @SerializedName("rate")
        public Float rate;

        @SerializedName("comments")
        public String comments;

        @SerializedName("estimate_price")
        public Double estimate_price;

        @SerializedName("price")
        public Double price;

        @SerializedName("paid")
        public Double paid;

        /**
         * Joda DateTime values; their JSON form depends on the type adapter the Gson instance is
         * built with.
         */
        @SerializedName("departure_at")
        public DateTime departure_at;

        @SerializedName("created_at")
        public DateTime created_at;
    }

    /**
     * The trip's driver as stored on the device.
     */
    public static class DriverDetails {
        @SerializedName("id")
        public String id;

        @SerializedName("local_id")
        public String local_id;

        @SerializedName("company_name")
        public String company_name;

        @SerializedName("company_baseLic")
        public String company_baseLic;

        @SerializedName("name")
        public String name;

        @SerializedName("phone")
        public String phone;

        /**
         * Sent under the key "plate", not the "vehicle_plate" key that DriverResponse reads.
         */
        @SerializedName("plate")
        public String plate;
    }
}
