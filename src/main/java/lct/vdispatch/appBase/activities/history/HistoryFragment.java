/*
 * Lists the current user's past trips from Realm: those with status 9, 10, 11 or 12 that have both
 * an id and a creation time, highest objectId first. Tapping a row opens the trip details screen.
 * The list view is bound in onCreateView and the query and adapter are attached in onStart, while
 * the click handler reads rows back through that same adapter.
 */
package lct.vdispatch.appBase.activities.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import io.realm.RealmResults;
import io.realm.Sort;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.tripDetails.TripDetailsActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.commonFragments.BaseFragment;
import lct.vdispatch.appBase.dtos.Trip;

public class HistoryFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private HistoryAdapter mAdapter;

    //region Fragment Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_history, container, false);
        this.mListView = result.findViewById(R.id.listView);
        // The empty view shows on its own whenever the adapter has no rows.
        this.mListView.setEmptyView(result.findViewById(R.id.empty));
        this.mListView.setOnItemClickListener(this);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // There is no list to fill until onCreateView has set the field.
        if (this.mListView == null)
            return;

        ListAdapter currentAdapter = this.mListView.getAdapter();
        // The query runs only while the list has no HistoryAdapter, so later starts reuse the same
        // results instead of querying again. Realm results found this way stay live and reflect
        // later changes to matching trips.
        if (!(currentAdapter instanceof HistoryAdapter)) {
            // finished and cancelled trips
            RealmResults<Trip> displayData = getRealmForView()
                    .where(Trip.class)
                    .isNotNull("id")
                    .equalTo("userId", UserService.getInstance().getCurrentUser().id)
                    .isNotNull("createdAt")
                    .beginGroup()
                    .equalTo("status", 10)
                    .or()
                    .equalTo("status", 9)
                    .or()
                    .equalTo("status", 12)
                    .or()
                    .equalTo("status", 11)
                    .endGroup()
                    .sort("objectId", Sort.DESCENDING)
                    .findAll();
            this.mAdapter = new HistoryAdapter(getActivity(), displayData);
            this.mListView.setAdapter(this.mAdapter);
        }
    }

    //endregion


    //region OnItemClickListener Members

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = this.getActivity();
        if (activity!=null){
            // The position indexes the adapter built from the descending query, so row 0 is the
            // trip with the highest objectId.
            Intent intent = TripDetailsActivity.createIntent(activity, this.mAdapter.getItem(position));
            startActivity(intent);
        }
    }

    //endregion
}
