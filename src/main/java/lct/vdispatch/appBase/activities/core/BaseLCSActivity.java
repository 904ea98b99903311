package lct.vdispatch.appBase.activities.core;

import android.location.Location;
import android.location.LocationListener;

import lct.vdispatch.appBase.utils.LocationManagerUtils;

/**
 * Location-consumer screen: receives location updates from LocationManagerUtils while started.
 */
public class BaseLCSActivity extends BaseActivity {

    private Location mCurrentLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mCurrentLocation = location;
            BaseLCSActivity.this.onLocationChanged(location);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LocationManagerUtils utils = LocationManagerUtils.getInstance();
        utils.addListener(mLocationListener);
        Location last = utils.getLastLocation();
        if (last != null && mCurrentLocation == null) {
            mCurrentLocation = last;
            onLocationChanged(last);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the platform updates, e.g. after the permission was granted while paused.
        LocationManagerUtils.getInstance().addListener(mLocationListener);
    }

    @Override
    protected void onStop() {
        LocationManagerUtils.getInstance().removeListener(mLocationListener);
        super.onStop();
    }

    /** Called on the main thread for each new fix while started. */
    protected void onLocationChanged(Location location) {
    }

    /** The latest fix seen, else the last known location; may be null. */
    public Location getCurrentLocation() {
        return mCurrentLocation != null ? mCurrentLocation : LocationManagerUtils.getInstance().getLastLocation();
    }
}
