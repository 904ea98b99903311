/*
 * Shows the current user's trips that are still in progress, and exposes the query that selects
 * them so other code can reuse it. onStart sorts that query by objectId, descending, and binds it
 * to the list through a RidesAdapter once per list view.
 */
package lct.vdispatch.appBase.activities.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.commonFragments.BaseFragment;
import lct.vdispatch.appBase.dtos.Trip;

public class RidesFragment extends BaseFragment {


    private ListView mListView;


    //region Methods

    public static RealmQuery<Trip> getRidesQuery(Context context, Realm realm) {
        // trips that are neither finished, cancelled nor failed
        RealmQuery<Trip> query = realm
                .where(Trip.class)
                .isNotNull("id")
                .equalTo("userId", UserService.getInstance().getCurrentUser().id)
                .isNotNull("createdAt")
                .beginGroup()
                .notEqualTo("status", 9)
                .notEqualTo("status", 10)
                .notEqualTo("status", 12)
                .notEqualTo("status", 11)
                .notEqualTo("status", 6)
                .endGroup();

        // The chained notEqualTo conditions inside the group are joined with AND, so a trip stays
        // only if its status differs from all five values: status 9 is dropped, while a value such
        // as 3 passes. The query is returned unsorted so each caller chooses the order.
        return query;
    }

    //endregion


    //region Fragment Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_rides, container, false);

        mListView = result.findViewById(R.id.listView);
        mListView.setEmptyView(result.findViewById(R.id.empty));

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.mListView == null)
            return;

        ListAdapter currentAdapter = this.mListView.getAdapter();
        // As in the history list, the adapter is created only once per list view, so coming back
        // to the fragment does not run the query again.
        if (!(currentAdapter instanceof RidesAdapter)) {

            RealmQuery<Trip> query = getRidesQuery(this.getActivity(), this.getRealmForView());
            RealmResults<Trip> displayData = query
                    .sort("objectId", Sort.DESCENDING)
                    .findAll();
            currentAdapter = new RidesAdapter(this.getActivity(), displayData);
            this.mListView.setAdapter(currentAdapter);
        }
    }

    //endregion

}
