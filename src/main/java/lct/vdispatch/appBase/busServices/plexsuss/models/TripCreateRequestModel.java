/*
 * Gson sends the booking under snake_case keys: both addresses with their coordinates, the vehicle
 * type, the estimate priced beforehand and how the rider pays.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

/**
 * Body of trip/create; departure_at null books for now.
 */
public class TripCreateRequestModel extends RequestModel {
    @SerializedName("from_address")
    public String from_address;

    @SerializedName("to_address")
    public String to_address;

    @SerializedName("from_lat")
    public Double from_lat;

    @SerializedName("from_lon")
    public Double from_lon;

    @SerializedName("to_lat")
    public Double to_lat;

    @SerializedName("to_lon")
    public Double to_lon;

    @SerializedName("vehicle_type_id")
    public Integer vehicle_type_id;

    @SerializedName("estimate_price")
    public Double estimate_price;

    @SerializedName("payment_method")
    public String payment_method;

    /**
     * The same name as the customer_id that payment/createCustomer returns and CreditCard keeps.
     */
    @SerializedName("payment_customer_id")
    public String payment_customer_id;

    @SerializedName("departure_at")
    public DateTime departure_at;
}
