package lct.vdispatch.appBase.activities.core;


import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;

/**
 * Base of the app's screens: tracks the lifecycle state and keeps one Realm open for the views
 * from the first use until onDestroy. Leaves the content view alone, so subclasses may still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    private Realm mRealm;
    private boolean mIsStarted;
    private boolean mIsResumed;
    private boolean mIsDestroyed;

    @Override
    protected void onStart() {
        super.onStart();
        mIsStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        // Flags are cleared before super in pause and stop, and set after super in start and
        // resume.
        mIsResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mIsStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
        // The Realm closes only after super.onDestroy returns, so anything torn down during it can
        // still read Realm objects.
        if (mRealm != null) {
            mRealm.close();
            // Set to null so a later getRealmForView opens a new instance instead of returning a
            // closed one.
            mRealm = null;
        }
    }

    /**
     * The Realm of this screen's views (main thread); repeated calls return the same instance,
     * which stays open until onDestroy.
     */
    public Realm getRealmForView() {
        // Opened on first use only; a screen that never calls this holds no Realm.
        if (mRealm == null)
            mRealm = Realm.getDefaultInstance();
        return mRealm;
    }

    /** True between onStart and onStop. */
    public boolean isActivityStarted() {
        return mIsStarted;
    }

    /** True between onResume and onPause. */
    public boolean isActivityResumed() {
        return mIsResumed;
    }

    public boolean isActivityFinishingOrDestroyed() {
        // Also true once finish() has been called, before onDestroy has run.
        return mIsDestroyed || isFinishing();
    }
}
