package lct.vdispatch.appBase.commonFragments;

import android.location.Location;
import android.location.LocationListener;

import lct.vdispatch.appBase.utils.LocationManagerUtils;

/**
 * Fragment that receives location updates from LocationManagerUtils while started.
 */
public class LocationConsumerFragment extends BaseFragment {

    private Location mCurrentLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mCurrentLocation = location;
            LocationConsumerFragment.this.onLocationChanged(location);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        LocationManagerUtils utils = LocationManagerUtils.getInstance();
        utils.addListener(mLocationListener);
        // Seeds the first fix with the last known location.
        Location last = utils.getLastLocation();
        if (last != null && mCurrentLocation == null) {
            mCurrentLocation = last;
            onLocationChanged(last);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the platform updates, e.g. after the permission was granted while paused.
        LocationManagerUtils.getInstance().addListener(mLocationListener);
    }

    @Override
    public void onStop() {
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
