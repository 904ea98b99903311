package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of profile/login: the user with its access token.
 */
public class ProfileLoginResponseModel {
    @SerializedName("code")
    public int code;

    /**
     * The access token comes in user.access_token, next to the user id.
     */
    @SerializedName("user")
    public UserResponse user;
}
