// Stand-in for old Places API (no Google cloud services here): the picker intent's action has no
// answering activity; a run or test returns createResultIntent(place).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_PLACE = "place";

    public static Place getPlace(Context context, Intent intent) {
        return intent == null ? null : (Place) intent.getSerializableExtra(EXTRA_PLACE);
    }

    /** Stand-in helper: the result intent (with RESULT_OK) for a chosen place. */
    public static Intent createResultIntent(Place place) { return new Intent().putExtra(EXTRA_PLACE, place); }

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws, where the Play services builder throws when services are missing or
            // need repair.
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
