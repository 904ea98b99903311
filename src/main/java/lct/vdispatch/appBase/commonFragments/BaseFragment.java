package lct.vdispatch.appBase.commonFragments;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

/**
 * Base fragment keeping one Realm open for its views from the first use until onDestroy.
 */
public class BaseFragment extends Fragment {

    private Realm mRealm;

    /** Repeated calls return the same open instance (main thread). */
    public Realm getRealmForView() {
        // Opened on first use only, so a fragment that never asks holds no Realm.
        if (mRealm == null)
            mRealm = Realm.getDefaultInstance();
        return mRealm;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRealm != null) {
            mRealm.close();
            // Cleared after close so a later call opens a new instance, not a closed one.
            mRealm = null;
        }
    }
}
