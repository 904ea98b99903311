/*
 * Holds the user on a full-screen notice until fine location permission is granted and device
 * location services are on. The retry button works through what is missing in order: permission
 * first, then the system location settings. The activity finishes itself once both conditions
 * hold, either from that walk or on resume after the user returns from the permission dialog or
 * the settings screen. Back presses are swallowed, so these are the only ways out.
 */
package lct.vdispatch.appBase.activities.locationNotFound;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.utils.Utils;

public class LocationNotFoundActivity extends BaseActivity {

    //region Constants

    private static final int REQUEST_PERMISSION_FIND_LOCATION = 1001;

    //endregion


    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_location_not_found);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the screen closes only once location is available.
    }

    //endregion


    //region Event Handlers

    public void btnTryResolve_Clicked(View view) {
        resolveLocationNotFound();
    }

    //endregion


    //region Location Resolving

    @Override
    protected void onResume() {
        super.onResume();

        // This is checked on every resume, so returning from the settings screen or the permission
        // dialog closes the screen as soon as both conditions are met. The non-short-circuit &
        // evaluates both checks each time.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                & Utils.isLocationServiceEnabled(this)) {
            finish();
        }
    }

    private void resolveLocationNotFound() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_FIND_LOCATION);
        } else if (!Utils.isLocationServiceEnabled(this)) {
            // This is reached only with permission already granted; the system location settings
            // open, and onResume decides what happens when the user comes back.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are matched to permissions by index and the request code is not checked, so an
        // empty array, as from an interrupted request, does nothing. A grant runs the resolve
        // steps again so the next missing piece is handled, while a denial only shows a toast and
        // leaves the screen open.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        resolveLocationNotFound();
                        break;
                }
            } else {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        Toast.makeText(this, R.string.location_access_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //endregion
}
