/*
 * Carries only the server's id of the trip to cancel.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of trip/cancel.
 */
public class TripCancelRequestModel extends RequestModel {
    @SerializedName("id")
    public String id;
}
