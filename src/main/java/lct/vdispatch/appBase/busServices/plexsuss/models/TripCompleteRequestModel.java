package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of trip/complete: the rider's rating and comment.
 */
public class TripCompleteRequestModel extends RequestModel {
    /**
     * The server's trip id (Trip.id). A null rate sends no rating key.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("rate")
    public Float rate;

    @SerializedName("comment")
    public String comment;
}
