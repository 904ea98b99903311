/*
 * A host activity that immediately launches a Google place picker, turns the chosen place into a
 * PlaceInfo and returns it as the "place" extra. onCreate uses the Places SDK Autocomplete screen
 * on API 28 and later and the Play services PlacePicker below that. That older picker falls back
 * to Autocomplete when Play services cannot be used. onActivityResult maps the outcome of each
 * request code to RESULT_OK with the PlaceInfo, or to RESULT_CANCELED, and finishes for both known
 * codes; callers read the result through getPlace.
 */
package lct.vdispatch.appBase.activities.placePicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

import lct.vdispatch.appBase.models.PlaceInfo;

abstract public class BasePlacePickerActivity extends FragmentActivity {
    /**
     * These request codes let onActivityResult tell which picker produced the result.
     */
    private static final int REQUEST_PLACE_PICKER = 1001;
    private static final int REQUEST_AUTOCOMPLETE_PICKER = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The picker is launched only on first creation, so a recreated activity does not start a
        // second picker.
        if (savedInstanceState == null) {
            if (PlacePicker.isPreferAutoComplete()) {
                showAutoComplete();
            } else {
                // open the old picker after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOldPlacePicker();
                    }
                }, 100);
            }
        }
    }

    private void showAutoComplete() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(
                com.google.android.libraries.places.api.model.Place.Field.ID,
                com.google.android.libraries.places.api.model.Place.Field.NAME,
                com.google.android.libraries.places.api.model.Place.Field.ADDRESS,
                com.google.android.libraries.places.api.model.Place.Field.ADDRESS_COMPONENTS,
                com.google.android.libraries.places.api.model.Place.Field.LAT_LNG
        );

        // Start the autocomplete intent.
        Intent intent = new com.google.android.libraries.places.widget.Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, REQUEST_AUTOCOMPLETE_PICKER);
        // Suppresses the transition so that the picker appears in place of this host, which sets
        // no content view.
        overridePendingTransition(0, 0);
    }

    private void showOldPlacePicker() {
        try {
            com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder builder =
                    new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            startActivityForResult(intent, REQUEST_PLACE_PICKER);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // When Play services is missing or needs repair, the Autocomplete picker is used
            // instead.
            e.printStackTrace();
            showAutoComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both known codes end in a result and finish(); any other code leaves the activity open.
        switch (requestCode) {
            case REQUEST_PLACE_PICKER: {
                try {
                    if (resultCode == RESULT_OK) {
                        com.google.android.gms.location.places.Place place =
                                com.google.android.gms.location.places.ui.PlacePicker.getPlace(this, data);
                        if (place != null) {
                            PlaceInfo placeInfo = new PlaceInfo();
                            // A false return from the conversion is treated the same as a
                            // cancellation.
                            boolean updateOk = placeInfo.updateFromOldGmsPlace(place);
                            if (updateOk) {
                                Intent res = new Intent();
                                res.putExtra("place", placeInfo);
                                setResult(RESULT_OK, res);
                                finish();
                                return;
                            }
                        }
                    }

                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            }
            case REQUEST_AUTOCOMPLETE_PICKER: {
                try {
                    if (resultCode == RESULT_OK) {
                        com.google.android.libraries.places.api.model.Place place = com.google.android.libraries.places.widget.Autocomplete.getPlaceFromIntent(data);
                        PlaceInfo placeInfo = new PlaceInfo();
                        boolean updateOk = placeInfo.updateFromNewGmsPlace(place);
                        if (updateOk) {
                            Intent res = new Intent();
                            res.putExtra("place", placeInfo);
                            setResult(RESULT_OK, res);
                            finish();
                            return;
                        }
                    }

                    setResult(RESULT_CANCELED);
                    finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            }
        }

        // Reached only on paths that did not return early, such as an Autocomplete cancellation or
        // an exception.
        overridePendingTransition(0, 0);
    }

    /**
     * Returns null for a null Intent, and null when no "place" extra is present.
     */
    public static PlaceInfo getPlace(Intent data) {
        if (data == null) {
            return null;
        }
        return (PlaceInfo) data.getSerializableExtra("place");
    }
}
