/*
 * Only a result code comes back; it reads 0 if absent.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of trip/complete.
 */
public class TripCompleteResponseModel {
    @SerializedName("code")
    public int code;
}
