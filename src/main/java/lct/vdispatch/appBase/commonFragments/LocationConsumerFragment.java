package lct.vdispatch.appBase.commonFragments;

import android.location.Location;

import lct.vdispatch.appBase.utils.LocationManagerUtils;

/**
 * Fragment that receives location updates from LocationManagerUtils while started.
 */
public class LocationConsumerFragment extends BaseFragment {

    /**
     * One consumer per fragment, so the same object is started and stopped.
     */
    private final LocationManagerUtils.Consumer mLocation = new LocationManagerUtils.Consumer() {
        @Override
        protected void onFix(Location location) {
            LocationConsumerFragment.this.onLocationChanged(location);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        mLocation.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs from both onStart and onResume, against a single stop in onStop.
        mLocation.start();
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop so no fix reaches the fragment once it is stopped.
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
