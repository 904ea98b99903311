/*
 * Gson reads each field from the JSON key named in its SerializedName, so a Java field can be
 * renamed freely but changing a key breaks parsing; a key missing from the answer leaves its field
 * null.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * A driver with the vehicle and last known position.
 */
public class DriverResponse {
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

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("phone")
    public String phone;

    @SerializedName("vehicle_plate")
    public String vehicle_plate;

    @SerializedName("vehicle_name")
    public String vehicle_name;

    @SerializedName("vehicle_color")
    public String vehicle_color;

    @SerializedName("vehicle_model")
    public String vehicle_model;

    @SerializedName("vehicle_thumbnail")
    public String vehicle_thumbnail;

    /**
     * Boxed, so a driver with no known position keeps lat and lon null instead of reading as 0, 0.
     */
    @SerializedName("lat")
    public Double lat;

    @SerializedName("lon")
    public Double lon;
}
