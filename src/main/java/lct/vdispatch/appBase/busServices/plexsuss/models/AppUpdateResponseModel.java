package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Answer of app/update: drivers near the device, and settings when they changed.
 */
public class AppUpdateResponseModel {
    @SerializedName("code")
    public int code;

    @SerializedName("drivers")
    public ArrayList<DriverResponse> drivers;

    /**
     * Null when the settings did not change; keep the current ones then.
     */
    @SerializedName("settings")
    public SettingsResponse settings;
}
