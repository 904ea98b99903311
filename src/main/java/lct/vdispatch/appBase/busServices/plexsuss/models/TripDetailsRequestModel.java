package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of trip/details: the trip id and the parts wanted.
 */
public class TripDetailsRequestModel extends RequestModel {
    @SerializedName("id")
    public String id;

    /**
     * Names of the parts of the answer wanted for this trip.
     */
    @SerializedName("fields")
    public List<String> fields;
}
