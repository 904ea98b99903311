/*
 * Empty subclass used below API 28; all behavior is inherited.
 */
package lct.vdispatch.appBase.activities.placePicker;

public class OldPlacePickerActivity extends BasePlacePickerActivity {
}
