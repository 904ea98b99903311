/*
 * Gson fills the account from the user object of the start, login, update and upload-avatar
 * answers. id and access_token correspond to Principal's user_id and access_token.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's account as the server sends it.
 */
public class UserResponse {
    /**
     * A primitive long, so a missing id reads as 0, the value Principal treats as anonymous.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("access_token")
    public String access_token;

    @SerializedName("phone_dial_code")
    public String phone_dial_code;

    @SerializedName("phone_region_code")
    public String phone_region_code;

    @SerializedName("phone_national")
    public String phone_national;

    @SerializedName("phone_verify_hashcode")
    public String phone_verify_hashcode;

    @SerializedName("phone_verify_required")
    public Boolean phone_verify_required;
}
