package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of app/start: the settings and, for a signed-in principal, the user.
 */
public class AppStartResponseModel {
    /**
     * A primitive, so a response without code reads as 0.
     */
    @SerializedName("code")
    public int code;

    @SerializedName("settings")
    public SettingsResponse settings;

    @SerializedName("user")
    public UserResponse user;
}
