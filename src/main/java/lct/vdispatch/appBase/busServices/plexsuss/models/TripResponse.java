/*
 * Gson fills this from the trip object of the create, cancel and details answers, and boxed fields
 * stay null when the server omits them. Every field here has a camelCase counterpart in the local
 * Trip, which keeps the two times as UTC milliseconds instead of DateTime.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

/**
 * A trip as the server sends it; statuses as TripStatus reads them.
 */
public class TripResponse {
    @SerializedName("id")
    public String id;

    @SerializedName("call_no")
    public Long call_no;

    /**
     * Read through TripStatus: 4, 5 and 7 to 10 count as assigned (6 does not), and 11 and 12
     * count as cancelled.
     */
    @SerializedName("status")
    public Integer status;

    /**
     * Boxed, so null (not sent) stays distinct from false.
     */
    @SerializedName("cancelable")
    public Boolean cancelable;

    @SerializedName("rate")
    public Float rate;

    @SerializedName("comment")
    public String comment;

    @SerializedName("estimate_price")
    public Double estimate_price;

    @SerializedName("price")
    public Double price;

    @SerializedName("paid_amount")
    public Double paid_amount;

    @SerializedName("paid_fee")
    public Double paid_fee;

    @SerializedName("paid_fee_percent")
    public Double paid_fee_percent;

    @SerializedName("paid_cc_last4")
    public String paid_cc_last4;

    @SerializedName("paid_cc_brand")
    public String paid_cc_brand;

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

    @SerializedName("created_at")
    public DateTime created_at;

    @SerializedName("departure_at")
    public DateTime departure_at;
}
