package lct.vdispatch.appBase.activities.history;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;

/**
 * Hosts two tabs: the unfinished rides (RidesFragment) and the trip history (HistoryFragment),
 * swapped in one container. History is shown first.
 */
public class HistoryScreenActivity extends BaseActivity {

    private View mTabRides;
    private View mTabHistory;

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_screen);
        mTabRides = findViewById(R.id.tabRides);
        mTabHistory = findViewById(R.id.tabHistory);

        // After recreation the fragment manager restores the shown fragment.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Replacing on recreation would put a new fragment in place of the restored one and reset
        // the tab. Here only the tab looks are synced.
        if (current == null)
            showTab(false);
        else
            updateTabs(current instanceof RidesFragment);
    }

    //endregion


    //region UI Event Handlers

    public void tabRides_Clicked(View view) {
        showTab(true);
    }

    public void tabHistory_Clicked(View view) {
        showTab(false);
    }

    //endregion


    //region Private Members

    private void showTab(boolean rides) {
        // replace drops whichever fragment is shown. Every click builds a fresh fragment, even for
        // the tab already open.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, rides ? new RidesFragment() : new HistoryFragment())
                .commit();
        updateTabs(rides);
    }

    private void updateTabs(boolean rides) {
        mTabRides.setSelected(rides);
        mTabRides.setAlpha(rides ? 1f : 0.6f);
        mTabHistory.setSelected(!rides);
        // The unselected tab is dimmed to 60% opacity.
        mTabHistory.setAlpha(rides ? 0.6f : 1f);
    }

    //endregion
}
