package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import org.joda.time.DateTime;

/**
 * Answer of trip/details (also the JD1 push payload): the trip, its drivers and the server's clock.
 */
public class TripDetailsResponseModel {
    @SerializedName("code")
    public int code;

    @SerializedName("trip")
    public TripResponse trip;

    /**
     * Boxed list, so null when the answer leaves the drivers out.
     */
    @SerializedName("drivers")
    public ArrayList<DriverResponse> drivers;

    @SerializedName("server_time")
    public DateTime server_time;
}
