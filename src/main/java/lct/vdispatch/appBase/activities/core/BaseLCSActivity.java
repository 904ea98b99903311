package lct.vdispatch.appBase.activities.core;

import android.location.Location;

import lct.vdispatch.appBase.utils.LocationManagerUtils;

/**
 * Location-consumer screen: receives location updates from LocationManagerUtils while started.
 */
public class BaseLCSActivity extends BaseActivity {

    /**
     * One consumer for the screen's life, so the one that was started is the one stopped.
     */
    private final LocationManagerUtils.Consumer mLocation = new LocationManagerUtils.Consumer() {
        @Override
        protected void onFix(Location location) {
            BaseLCSActivity.this.onLocationChanged(location);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mLocation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start runs on both onStart and onResume, but stop runs only in onStop. Updates therefore
        // keep arriving while paused.
        mLocation.start();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, in the same order as the started flag is cleared.
        mLocation.stop();
        super.onStop();
    }

    /** Called on the main thread for each new fix while started. */
    protected void onLocationChanged(Location location) {
    }

    /** The latest fix seen, else the last known location; may be null. */
    public Location getCurrentLocation() {
        return mLocation.getCurrentLocation();
    }
}
