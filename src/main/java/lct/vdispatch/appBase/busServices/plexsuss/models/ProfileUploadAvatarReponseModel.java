package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of profile/upload-avatar: the user with the new avatar name.
 */
public class ProfileUploadAvatarReponseModel {
    @SerializedName("code")
    public int code;

    /**
     * The new avatar name is in user.avatar.
     */
    @SerializedName("user")
    public UserResponse user;
}
