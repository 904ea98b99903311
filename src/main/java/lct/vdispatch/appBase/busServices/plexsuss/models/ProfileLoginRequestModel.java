package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of profile/login: a phone number, or a Google id token or Facebook access token instead.
 */
public class ProfileLoginRequestModel extends RequestModel {
    /**
     * A phone login fills the three phone fields; a Google or Facebook login fills its token
     * instead.
     */
    @SerializedName("phone_dial_code")
    public String phone_dial_code;

    @SerializedName("phone_region_code")
    public String phone_region_code;

    @SerializedName("phone_national")
    public String phone_national;

    @SerializedName("google_id_token")
    public String google_id_token;

    @SerializedName("facebook_access_token")
    public String facebook_access_token;
}
