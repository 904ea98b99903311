package lct.vdispatch.appBase.busServices.plexsuss;

import android.text.TextUtils;

import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;

/**
 * Builds avatar URLs from the avatar names the server sends and the base URLs in its settings.
 */
public class PlexussUtils {
    public static String getPassengerAvatarUrl(String avatar, SettingsResponse settings) {
        return buildUrl(settings == null ? null : settings.psg_avatar_base_url, avatar);
    }

    public static String getDriverAvatarUrl(String avatar, SettingsResponse settings) {
        return buildUrl(settings == null ? null : settings.drv_avatar_base_url, avatar);
    }

    /**
     * Empty for no avatar; an absolute URL is kept as it is; else the name is appended to the base
     * with one slash between them (no base leaves the name alone).
     */
    private static String buildUrl(String base, String avatar) {
        if (TextUtils.isEmpty(avatar))
            return "";
        // Absolute URLs from the server are used unchanged.
        if (avatar.startsWith("http://") || avatar.startsWith("https://") || TextUtils.isEmpty(base))
            return avatar;
        // For example, base "b/" with "/a.png" gives "b/a.png", and base "b" with "a.png" gives
        // "b/a.png". When exactly one side has the slash, they are simply joined.
        if (base.endsWith("/") && avatar.startsWith("/"))
            return base + avatar.substring(1);
        if (!base.endsWith("/") && !avatar.startsWith("/"))
            return base + "/" + avatar;
        return base + avatar;
    }
}
