package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of profile/update: the saved user.
 */
public class ProfileUpdateResponseModel {
    @SerializedName("code")
    public int code;

    /**
     * The user as saved on the server; a null field was not sent.
     */
    @SerializedName("user")
    public UserResponse user;
}
