// Stand-in for Places SDK (no Google cloud services here): the picker intent's action has no
// answering activity; a run or test returns createResultIntent(place).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.AUTOCOMPLETE";
    private static final String EXTRA_PLACE = "place";

    public static Place getPlaceFromIntent(Intent intent) {
        return intent == null ? null : (Place) intent.getSerializableExtra(EXTRA_PLACE);
    }

    /** Stand-in helper: the result intent (with RESULT_OK) for a chosen place. */
    public static Intent createResultIntent(Place place) { return new Intent().putExtra(EXTRA_PLACE, place); }

    public static class IntentBuilder {
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        /**
         * Mode and fields are dropped; the SDK's intent carries them to its picker.
         */
        public Intent build(Context context) { return new Intent(ACTION_AUTOCOMPLETE); }
    }
}
