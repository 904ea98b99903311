/*
 * Starts the app's services at launch: UserService, then DataManager, then the Places SDK with the
 * maps key from string resources.
 */
package lct.vdispatch.appBase;

import android.content.Context;

import com.google.android.libraries.places.api.Places;

import lct.vdispatch.appBase.busServices.DataManager;
import lct.vdispatch.appBase.busServices.UserService;

public class AppInitializer {
    public static void initialize(Context context, boolean isDebug) {
        UserService.init(context);
        DataManager.init(context);

        // Initialize the places service
        Places.initialize(context, context.getString(R.string.google_maps_key));
    }
}
