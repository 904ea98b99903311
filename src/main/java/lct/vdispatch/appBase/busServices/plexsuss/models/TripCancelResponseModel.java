package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

/**
 * Answer of trip/cancel: the trip as it stands and the server's clock.
 */
public class TripCancelResponseModel {
    @SerializedName("code")
    public int code;

    @SerializedName("trip")
    public TripResponse trip;

    /**
     * The server's clock at answer time; Trip keeps such a value in serverTime.
     */
    @SerializedName("server_time")
    public DateTime server_time;
}
