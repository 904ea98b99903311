package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of app/update, the nearby drivers poll; vehicle_type_id is null when no type is selected.
 */
public class AppUpdateRequestModel extends RequestModel {
    /**
     * Boxed so that no selected type is sent as null, not as type 0.
     */
    @SerializedName("vehicle_type_id")
    public Integer vehicle_type_id;
}
