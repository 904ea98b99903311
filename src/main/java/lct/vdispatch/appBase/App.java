/*
 * Tracks which activities are currently in the foreground and exposes the application as a static
 * instance. onCreate stores the instance, registers lifecycle callbacks and runs AppInitializer.
 * Each activity is added when it starts or resumes and removed when it stops or is destroyed. The
 * activities are held through weak references, so the list never keeps an activity alive.
 * References that have been cleared are pruned whenever the list is added to, removed from or
 * trimmed.
 */
package lct.vdispatch.appBase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class App extends MultiDexApplication {

    /**
     * Each entry is a weak reference, so an entry may already be cleared. Entries are only added
     * by addForegroundActivity, which keeps each activity at most once.
     */
    private final ArrayList<WeakReference<Activity>> mForegroundActivities = new ArrayList<>();
    private static App sInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static App getAppContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        AppInitializer.initialize(this, true);
    }

    public boolean hasForegroundActivities() {
        // Cleared references are dropped first, so the size counts only activities that still
        // exist.
        trimForegroundActivities();
        return mForegroundActivities.size() > 0;
    }

    public ArrayList<Activity> getForegroundActivitiesOfClass(Class<? extends Activity> cls) {
        ArrayList<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> weakRef : mForegroundActivities) {
            Activity activity = weakRef.get();
            // The class must match exactly, so subclasses of cls are not returned. Cleared
            // references are skipped here but not removed.
            if (activity != null && activity.getClass() == cls)
                list.add(activity);
        }
        return list;
    }

    /**
     * @return copy of the list of foreground activities
     */
    public ArrayList<Activity> getForegroundActivities() {
        ArrayList<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> weakRef : mForegroundActivities) {
            Activity activity = weakRef.get();
            if (activity != null)
                list.add(activity);
        }
        return list;
    }

    private void addForegroundActivity(Activity activity) {
        // onActivityStarted and onActivityResumed both call this for the same activity. The
        // identity check stops the second call from adding a duplicate entry, and cleared entries
        // found along the way are removed.
        for (Iterator<WeakReference<Activity>> iter = mForegroundActivities.iterator();
             iter.hasNext(); ) {
            Activity a = iter.next().get();
            if (a == null)
                iter.remove();
            else if (a == activity)
                return;
        }
        mForegroundActivities.add(new WeakReference<>(activity));
    }

    private void removeForegroundActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> iter = mForegroundActivities.iterator();
             iter.hasNext(); ) {
            Activity a = iter.next().get();
            // Removes the given activity and also prunes any cleared references in the same pass.
            if (a == null || a == activity)
                iter.remove();
        }
    }

    private void trimForegroundActivities() {
        if (mForegroundActivities.isEmpty())
            return;
        for (Iterator<WeakReference<Activity>> iter = mForegroundActivities.iterator();
             iter.hasNext(); ) {
            Activity a = iter.next().get();
            if (a == null)
                iter.remove();
        }
    }

    class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            addForegroundActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            addForegroundActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            removeForegroundActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeForegroundActivity(activity);
        }
    }
}
