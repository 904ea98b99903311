package lct.vdispatch.appBase.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import lct.vdispatch.appBase.App;

/**
 * Location source on the platform LocationManager (GPS and network providers). Keeps the newest
 * fix seen; listeners get updates on the main thread while at least one is registered and the
 * location permission is granted.
 */
public class LocationManagerUtils {

    private static final long MIN_UPDATE_MILLIS = 5000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static LocationManagerUtils sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final ArrayList<LocationListener> mListeners = new ArrayList<>();
    private Location mLastLocation;
    private boolean mIsUpdating;

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The cache is updated before listeners run, so a listener calling getLastLocation
            // sees this fix.
            updateLastLocation(location);
            ArrayList<LocationListener> listeners;
            // The list is copied under the lock and called outside it, so a listener may call
            // removeListener during its callback.
            synchronized (LocationManagerUtils.this) {
                listeners = new ArrayList<>(mListeners);
            }
            for (LocationListener listener : listeners)
                listener.onLocationChanged(location);
        }
    };

    private LocationManagerUtils(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerUtils getInstance() {
        if (sInstance == null)
            sInstance = new LocationManagerUtils(App.getAppContext());
        return sInstance;
    }

    /**
     * The newest of the cached fix and the providers' last known locations (these only with the
     * permission); null when none is known. Safe on any thread.
     */
    public synchronized Location getLastLocation() {
        if (hasPermission() && mLocationManager != null) {
            for (String provider : PROVIDERS) {
                try {
                    // Each result goes through updateLastLocation, which keeps the newer fix by
                    // time, so the order of PROVIDERS does not matter.
                    updateLastLocation(mLocationManager.getLastKnownLocation(provider));
                } catch (Exception e) {
                    // provider missing or permission revoked meanwhile
                }
            }
        }
        return mLastLocation;
    }

    /**
     * Registers a listener (once; repeated calls are no-ops) and starts the platform updates if
     * they are not running yet, e.g. because the permission was granted since. Main thread.
     */
    public synchronized void addListener(LocationListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
        // Runs on every add, so a listener added after the permission was granted starts the
        // updates.
        startUpdates();
    }

    /** Unregisters; the platform updates stop with the last listener. Main thread. */
    public synchronized void removeListener(LocationListener listener) {
        mListeners.remove(listener);
        // mIsUpdating makes removeUpdates run only after a requestLocationUpdates call succeeded.
        if (mListeners.isEmpty() && mIsUpdating) {
            mIsUpdating = false;
            mLocationManager.removeUpdates(mPlatformListener);
        }
    }

    private void startUpdates() {
        if (mIsUpdating || mLocationManager == null || !hasPermission())
            return;
        for (String provider : PROVIDERS) {
            try {
                // At most one update every 5 s, with a 0 m minimum distance; callbacks arrive on
                // the main looper.
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_MILLIS, 0, mPlatformListener, Looper.getMainLooper());
                // Set if any provider succeeds. If none does, the next addListener tries again.
                mIsUpdating = true;
            } catch (Exception e) {
                // provider missing on this device
            }
        }
    }

    private synchronized void updateLastLocation(Location location) {
        // With >=, a fix with the same time replaces the cached one. Null and older fixes are
        // ignored.
        if (location != null && (mLastLocation == null || location.getTime() >= mLastLocation.getTime()))
            mLastLocation = location;
    }

    private boolean hasPermission() {
        // Either the fine or the coarse location permission is enough.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A screen's share of the updates: the latest fix it saw, and onFix on the main thread for each
     * new one while started, the first seeded with the last known location.
     */
    public abstract static class Consumer implements LocationListener {
        private Location mCurrentLocation;

        @Override
        public void onLocationChanged(Location location) {
            // Stored before onFix, so the callback can read it through getCurrentLocation.
            mCurrentLocation = location;
            onFix(location);
        }

        protected abstract void onFix(Location location);

        /** Registers, again too (e.g. after the permission was granted while paused). */
        public void start() {
            LocationManagerUtils utils = getInstance();
            utils.addListener(this);
            Location last = utils.getLastLocation();
            // Seeds only a consumer that has seen no fix yet, so a restart does not call onFix
            // again with a cached location.
            if (last != null && mCurrentLocation == null)
                onLocationChanged(last);
        }

        public void stop() {
            getInstance().removeListener(this);
        }

        /** The latest fix seen, else the last known location; may be null. */
        public Location getCurrentLocation() {
            return mCurrentLocation != null ? mCurrentLocation : getInstance().getLastLocation();
        }
    }
}
