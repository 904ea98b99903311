/*
 * Static entry points that choose the picker activity by API level and read back its PlaceInfo.
 * Callers build the intent with createIntent, start it for a result, call afterStartIntent, then
 * read the result with getPlace.
 */
package lct.vdispatch.appBase.activities.placePicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import lct.vdispatch.appBase.models.PlaceInfo;

public class PlacePicker {
    public static Intent createIntent(final Activity activity) {
        Intent intent;
        if (isPreferAutoComplete()) {
            intent = new Intent(activity, NewPlacePickerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.overridePendingTransition(0, 0);
        } else {
            intent = new Intent(activity, OldPlacePickerActivity.class);
        }
        return intent;
    }

    public static void afterStartIntent(Activity activity) {
        if (isPreferAutoComplete()) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static PlaceInfo getPlace(Intent data) {
        return BasePlacePickerActivity.getPlace(data);
    }

    public static boolean isPreferAutoComplete() {
        // API 28 and later use Autocomplete. BasePlacePickerActivity makes the same check, so the
        // chosen activity and the picker it shows stay in step.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }
}
