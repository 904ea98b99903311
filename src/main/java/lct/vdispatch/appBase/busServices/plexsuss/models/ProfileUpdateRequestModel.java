/*
 * Gson sends the profile under snake_case keys, with the phone split into dial code, national
 * number and region code, the same keys UserResponse reads back.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of profile/update; phone_verify_code answers the code sent by SMS.
 */
public class ProfileUpdateRequestModel extends RequestModel {
    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("phone_dial_code")
    public String phone_dial_code;

    @SerializedName("phone_national")
    public String phone_national;

    @SerializedName("phone_region_code")
    public String phone_region_code;

    @SerializedName("phone_verify_code")
    public String phone_verify_code;
}
