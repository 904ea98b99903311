/*
 * Empty subclass giving the API 28+ Autocomplete path its own activity.
 */
package lct.vdispatch.appBase.activities.placePicker;

public class NewPlacePickerActivity extends BasePlacePickerActivity {
}
