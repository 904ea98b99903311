/*
 * Runs the cab-booking screen: a map where the user picks a pickup and a drop-off, either through
 * a place picker or by tapping the map and confirming a reverse-geocoded address, then sees a fare
 * estimate for the selected vehicle type and submits the trip. All booking state lives in one
 * BookCabSessionData object that each screen reads and writes and that is saved across recreation.
 * setFromPlace and setToPlace are the single path for changing an end: they clear the price,
 * refresh text and markers, close the tap box and restart the estimate request. Three AsyncTask
 * kinds (estimate, periodic app update that returns near drivers and settings, reverse geocoding)
 * each run on their own thread, and each keeps a "last task" field that is cleared only by the
 * task it still points to. Map markers can only be drawn once onMapReady has stored the map, so
 * that callback redraws the places and applies any camera move deferred until then.
 */
package lct.vdispatch.appBase.activities.bookCab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import lct.vdispatch.appBase.App;
import lct.vdispatch.appBase.Const;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.placePicker.PlacePicker;
import lct.vdispatch.appBase.activities.submitTrip.SubmitTripActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppUpdateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.DriverResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripEstimateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripEstimateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.VehicleTypeResponse;
import lct.vdispatch.appBase.commonFragments.LocationConsumerFragment;
import lct.vdispatch.appBase.gcm.GcmHelper;
import lct.vdispatch.appBase.models.BookCabSessionData;
import lct.vdispatch.appBase.models.PlaceInfo;
import lct.vdispatch.appBase.utils.AppNumberFormats;
import lct.vdispatch.appBase.utils.ItemClickSupport;
import lct.vdispatch.appBase.utils.KeyboardUtils;
import lct.vdispatch.appBase.utils.Utils;

import retrofit2.Response;

public class BookCabFragment extends LocationConsumerFragment
        implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Request codes passed to startPlacePicker and matched in onActivityResult to decide whether
     * the picked place becomes the pickup or the drop-off.
     */
    private final static int REQUEST_CHOOSE_FROM_ADDRESS = 1001;
    private final static int REQUEST_CHOOSE_TO_ADDRESS = 1002;

    public BookCabFragment() {
    }

    private View mLyRideInfo;
    private View mLyFrom;
    private View mLyTo;
    private TextView mTvFromText;
    private TextView mTvToText;
    private ImageView mImgSubmit;
    private ImageView mImgClearFrom;
    private ImageView mImgClearTo;
    private ProgressBar mPgbEstimatePrice;
    private TextView mTvEstimateFare;
    private ImageView mImgRefreshEstimatePrice;
    private RelativeLayout mLyEstimateFare;
    private Button mBtnSetFromAddress;
    private Button mBtnSetToAddress;
    private Button mBtnCancelSetAddress;
    private TextView mTvSetAddressQuestion;
    private TextView mTvSetAddressValue;
    private RecyclerView mVehicleTypesRecyclerView;
    private VehicleTypesAdapter mVehicleTypeAdapter;
    /**
     * Estimate results keyed by vehicle type id. Null means no usable estimate (none requested
     * yet, one in flight, or the last one failed); an empty array means the server answered but
     * returned no results, which startSubmit reports as no drivers found.
     */
    private SparseArray<TripEstimateResponseModel.EstimateResult> mEstimateResults;
    /**
     * True only after the last estimate failed; tapping the fare text or the refresh icon retries
     * only in this state.
     */
    private boolean mIsEstimateError;
    private View mLySetAddressBox;

    /**
     * Posts the delayed restart of the app-update polling and the delayed failure toast of the
     * reverse-geocode box.
     */
    private final Handler mHandler = new Handler();

    /**
     * Holds both places, the chosen price, the vehicle type and the submitted flag; it is never
     * null once onCreateView has finished.
     */
    private BookCabSessionData mData;

    /**
     * Starts a fresh thread for every task, so a slow app-update request does not queue an
     * estimate or a geocode behind it, as AsyncTask's default serial executor would.
     */
    private Executor mLongRunningExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            if (command != null)
                new Thread(command).start();
        }
    };

    /**
     * The reverse-geocode task for the latest map tap; initializeSetAddressBox cancels it before
     * starting another one or closing the box.
     */
    private GetPlaceForSetAddressBoxAsyncTask mLastGetPlaceForSetAddressBoxAsyncTask;
    /**
     * Place resolved for the tap box; it stays null while the lookup runs, so the set-from and
     * set-to buttons have nothing to apply until it succeeds.
     */
    private PlaceInfo mSetAddressBoxPlaceInfo;

    private GoogleMap mGoogleMap;
    private Marker mFromMarker;
    private Marker mToMarker;
    private Marker mSetAddressMarker;
    /**
     * Set when a place is picked before the map is ready; onMapReady consumes it and fits the
     * camera to the places.
     */
    private boolean mWillAdjustMapToAddresses;
    /**
     * Once true, further location fixes no longer move the camera, so the user's panning or a
     * fitted view is kept.
     */
    private boolean mMovedMapToMyLocation;

    private EstimateAsyncTask mLastEstimateAsyncTask;
    private AppUpdateAsyncTask mLastAppUpdateAsyncTask;
    /**
     * Near-driver markers keyed by driver id, so each app-update response can move, add or remove
     * markers instead of redrawing them all.
     */
    private HashMap<String, Marker> mNearDriverMarkers;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Keeps the soft keyboard hidden when this screen opens; onResume and onPause also hide it
        // explicitly.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_book_cab, container, false);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold_2.ttf");

        mLyRideInfo = view.findViewById(R.id.lyRideInfo);
        mImgClearFrom = view.findViewById(R.id.imgClearFrom);
        mImgClearTo = view.findViewById(R.id.imgClearTo);
        mPgbEstimatePrice = view.findViewById(R.id.pgbEstimatePrice);
        mLyEstimateFare = view.findViewById(R.id.lyPrice);
        mLySetAddressBox = view.findViewById(R.id.lySetAddressBox);
        mBtnSetFromAddress = view.findViewById(R.id.btnSetFromAddress);
        mBtnSetToAddress = view.findViewById(R.id.btnSetToAddress);
        mBtnCancelSetAddress = view.findViewById(R.id.btnCancelSetAddress);
        mTvSetAddressQuestion = view.findViewById(R.id.tvSetAddressQuestion);
        mTvSetAddressValue = view.findViewById(R.id.tvSetAddressValue);
        mTvEstimateFare = view.findViewById(R.id.tvEstimateFare);
        mTvEstimateFare.setTypeface(typeface);
        mImgRefreshEstimatePrice = view.findViewById(R.id.imgRefreshEstimatePrice);
        mLyFrom = view.findViewById(R.id.lyFrom);
        mLyTo = view.findViewById(R.id.lyTo);
        mTvFromText = view.findViewById(R.id.tvFromText);
        mTvToText = view.findViewById(R.id.tvToText);
        mImgSubmit = view.findViewById(R.id.imgSubmit);

        // The spinner and the retry icon stay hidden until an estimate starts or fails.
        mPgbEstimatePrice.setVisibility(View.GONE);
        mImgRefreshEstimatePrice.setVisibility(View.GONE);

        mVehicleTypesRecyclerView = view.findViewById(R.id.vehicleTypesRecyclerView);
        mVehicleTypeAdapter = new VehicleTypesAdapter(getActivity());
        mVehicleTypesRecyclerView.setAdapter(mVehicleTypeAdapter);

        // Choosing a vehicle type only looks its price up in the results already fetched; no new
        // request is made.
        ItemClickSupport.addTo(mVehicleTypesRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                mVehicleTypeAdapter.setSelectedPosition(position);

                updateEstimateValueForSelectedVehicle();
                updateEstimatePriceToViews();
            }
        });

        mImgClearFrom.setOnClickListener(this);
        mImgClearTo.setOnClickListener(this);
        mTvFromText.setOnClickListener(this);
        mTvToText.setOnClickListener(this);
        mBtnCancelSetAddress.setOnClickListener(this);
        mBtnSetFromAddress.setOnClickListener(this);
        mBtnSetToAddress.setOnClickListener(this);
        mImgSubmit.setOnClickListener(this);
        mTvEstimateFare.setOnClickListener(this);
        mImgRefreshEstimatePrice.setOnClickListener(this);

        // Starts with the tap box closed and no lookup running; with a null point the
        // not-yet-ready map is not touched.
        initializeSetAddressBox(null);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Reset for each new view, so the first map-ready or first location fix centers the camera
        // once more.
        mMovedMapToMyLocation = false;
        mapFragment.getMapAsync(this);

        if (savedInstanceState != null) {
            mData = (BookCabSessionData) savedInstanceState.getSerializable("data");
            mVehicleTypeAdapter.setSelectedPosition(savedInstanceState.getInt("vehicle_type_position"));
        }

        // The submitted flag travels inside mData; if the screen is recreated after a trip was
        // submitted, both places are cleared, and setFromPlace(null) also resets the estimate
        // state.
        if (mData != null) {
            if (mData.bookcab_fragment_submitted) {
                mData.bookcab_fragment_submitted = false;
                setFromPlace(null);
                setToPlace(null);

            } else {
                updateFromPlaceToViews();
                updateToPlaceToViews();
                updateEstimatePriceToViews();
            }
        } else {
            // First creation: an empty session with no places and no price.
            mData = new BookCabSessionData();
        }

        // A restored session with both ends but no price (for example, an estimate still running
        // when the state was saved) gets a fresh request; after a submit both ends are null, so
        // nothing starts.
        if (mData.estimatePrice == null) {
            if (mData.fromPlace != null && mData.toPlace != null)
                startEstimatePrice();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returning to the same view after submitting clears only the drop-off, keeping the pickup
        // for a next booking.
        if (mData.bookcab_fragment_submitted) {
            mData.bookcab_fragment_submitted = false;
            setToPlace(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtils.hideKeyboard(getActivity());
        // Passing false leaves an app-update request that is still running alone instead of
        // restarting it.
        startAppUpdateAsyncTask(false);
    }

    @Override
    public void onPause() {
        // Stops polling while paused; a delayed restart that fires later finds the fragment not
        // resumed and starts nothing.
        stopAppUpdateAsyncTask();
        super.onPause();
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Detaches the item click listener that onCreateView attached to the vehicle type list.
        if (mVehicleTypesRecyclerView != null)
            ItemClickSupport.removeFrom(mVehicleTypesRecyclerView);

        stopAppUpdateAsyncTask();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        stopAppUpdateAsyncTask();
        // An estimate still in flight must not reach onPostExecute once the fragment is detached.
        if (mLastEstimateAsyncTask != null)
            mLastEstimateAsyncTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView, so a recreated screen keeps its places, vehicle type and price.
        outState.putSerializable("data", mData);
        outState.putInt("vehicle_type_position", mVehicleTypeAdapter.getSelectedPosition());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves both places unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CHOOSE_FROM_ADDRESS: {
                setFromPlace(PlacePicker.getPlace(data));
                // The camera can only be moved once the map exists; otherwise the move waits for
                // onMapReady.
                if (mGoogleMap != null) {
                    AdjustViewPortOfMapViewToAddresses();
                } else {
                    mWillAdjustMapToAddresses = true;
                }
                break;
            }

            case REQUEST_CHOOSE_TO_ADDRESS: {
                setToPlace(PlacePicker.getPlace(data));
                if (mGoogleMap != null) {
                    AdjustViewPortOfMapViewToAddresses();
                } else {
                    mWillAdjustMapToAddresses = true;
                }
                break;
            }
        }
    }

    /**
     * Moves the camera to show the chosen places: with both set it fits a bounds box around them
     * with 70 dp padding; with one set it centers on it; with neither it does nothing.
     */
    private void AdjustViewPortOfMapViewToAddresses() {
        if (mGoogleMap == null)
            return;

        LatLng fromLatLng = null;
        LatLng toLatLng = null;

        if (mData.fromPlace != null) {
            fromLatLng = new LatLng(mData.fromPlace.lat, mData.fromPlace.lon);
        }

        if (mData.toPlace != null) {
            toLatLng = new LatLng(mData.toPlace.lat, mData.toPlace.lon);
        }

        if (fromLatLng == null && toLatLng == null)
            return;

        if (fromLatLng != null && toLatLng != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(fromLatLng);
            builder.include(toLatLng);
            int padding = (int) Utils.dp2Px(70, getActivity());
            // Before the map is laid out (from onMapReady) it has no size to fit the bounds in; the
            // screen's is used then.
            View map = getView().findViewById(R.id.map);
            DisplayMetrics screen = getResources().getDisplayMetrics();
            CameraUpdate cameraUpdate = map.getWidth() > 0 && map.getHeight() > 0
                    ? CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
                    : CameraUpdateFactory.newLatLngBounds(builder.build(), screen.widthPixels, screen.heightPixels, padding);
            mGoogleMap.moveCamera(cameraUpdate);

        } else {
            // Keeps the user's current zoom when centering on a single place, and uses the default
            // zoom only when the camera reports none.
            float zoom = Const.MAP_DEFAULT_ZOOM;
            CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
            if (cameraPosition != null && cameraPosition.zoom > 0)
                zoom = cameraPosition.zoom;

            if (fromLatLng != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromLatLng, zoom));
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng, zoom));
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgSubmit) {
            startSubmit();

        } else if (id == R.id.imgClearFrom) {
            setFromPlace(null);

        } else if (id == R.id.imgClearTo) {
            setToPlace(null);

        } else if (id == R.id.btnSetFromAddress) {
            if (mSetAddressBoxPlaceInfo != null)
                setFromPlace(mSetAddressBoxPlaceInfo);

            initializeSetAddressBox(null);

        } else if (id == R.id.btnSetToAddress) {
            if (mSetAddressBoxPlaceInfo != null)
                setToPlace(mSetAddressBoxPlaceInfo);

            initializeSetAddressBox(null);

        } else if (id == R.id.btnCancelSetAddress) {
            initializeSetAddressBox(null);

        } else if (id == R.id.tvFromText) {
            startPlacePicker(REQUEST_CHOOSE_FROM_ADDRESS);

        } else if (id == R.id.tvToText) {
            startPlacePicker(REQUEST_CHOOSE_TO_ADDRESS);

        } else if (id == R.id.tvEstimateFare || id == R.id.imgRefreshEstimatePrice) {
            // Retries only after a failure, when no estimate is in flight and both ends are still
            // set, so repeated taps cannot stack requests.
            if (mIsEstimateError) {
                if (mLastEstimateAsyncTask == null) {
                    if (mData.fromPlace != null && mData.toPlace != null)
                        startEstimatePrice();
                }
            }

        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that every method below that checks mGoogleMap can draw markers from now
        // on.
        mGoogleMap = googleMap;

        // Any earlier tap-box marker is dropped; initializeSetAddressBox creates a new one on the
        // next tap.
        if (mSetAddressMarker != null) {
            mSetAddressMarker.remove();
            mSetAddressMarker = null;
        }

        // The my-location layer needs either location permission, and enabling it without one
        // throws a SecurityException.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }

        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.setOnMapClickListener(this);
        // Places restored or picked before the map was ready get their pins now.
        updateFromPlaceToViews();
        updateToPlaceToViews();

        // A place picked before the map was ready takes priority over the current location;
        // setting mMovedMapToMyLocation stops later location fixes from pulling the camera away
        // from the fitted places.
        if (mWillAdjustMapToAddresses) {
            mWillAdjustMapToAddresses = false;
            mMovedMapToMyLocation = true;
            AdjustViewPortOfMapViewToAddresses();

        } else {
            Location currentLocation = getCurrentLocation();
            if (currentLocation != null) {
                mMovedMapToMyLocation = true;
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        currentLocation.getLatitude(), currentLocation.getLongitude()), Const.MAP_DEFAULT_ZOOM));
            }
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        if (mGoogleMap == null)
            return;

        // A null point closes the tap box; any other point centers the camera there and starts
        // reverse geocoding it.
        if (point == null) {
            initializeSetAddressBox(null);

        } else {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
            initializeSetAddressBox(point);
        }
    }

    @Override
    protected void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Centers the camera on the first fix received after the map is ready, then immediately
        // forces a new app-update request, cancelling any in flight; later fixes do neither.
        if (mMovedMapToMyLocation == false) {
            if (mGoogleMap != null) {
                if (location != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            location.getLatitude(), location.getLongitude()), Const.MAP_DEFAULT_ZOOM));

                    mMovedMapToMyLocation = true;
                    startAppUpdateAsyncTask(true);
                }
            }
        }
    }


    /**
     * Only the pickup is required. A missing price blocks submission only when estimate results
     * exist: a non-empty set means the selected type has no price (for example, results for ids 3
     * and 4 while id 5 is selected), an empty set means no drivers; with no results at all (no
     * drop-off, or a failed estimate) the trip is submitted without a price.
     */
    private void startSubmit() {
        if (mData == null)
            return;

        if (mData.fromPlace == null) {
            Toast.makeText(getActivity(), R.string.book_cab_please_select_pickup, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mData.estimatePrice == null) {
            if (mEstimateResults != null) {
                if (mEstimateResults.size() > 0) {
                    Toast.makeText(getActivity(), R.string.book_cab_please_select_other_vehicle, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.cannot_found_drivers, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        // The chosen vehicle type is written into mData before the intent is built, so the submit
        // screen receives it.
        mData.vehicleType = mVehicleTypeAdapter.getSelectedVehicleType();

        // start submit trip activity
        startActivity(SubmitTripActivity.createIntent(getActivity(), mData));
        // Read on return by onStart, or by onCreateView if the view is recreated, to clear the
        // places of the trip just sent.
        mData.bookcab_fragment_submitted = true;
    }

    private void startPlacePicker(int requestCode) {
        // A failure to open the picker is only logged; the places stay unchanged.
        try {
            Intent intent = PlacePicker.createIntent(getActivity());
            startActivityForResult(intent, requestCode);
            PlacePicker.afterStartIntent(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startEstimatePrice() {
        // Cancelling keeps a stale response from ever reaching onPostExecute, so only the latest
        // pair of places can set the price.
        if (mLastEstimateAsyncTask != null) {
            mLastEstimateAsyncTask.cancel(true);
            mLastEstimateAsyncTask = null;
        }

        // Without both ends there is nothing to estimate: the price, the results and the error
        // flag are cleared, and the fare shows its plain label.
        if (mData == null || mData.fromPlace == null || mData.toPlace == null) {
            if (mData != null)
                mData.estimatePrice = null;
            mEstimateResults = null;
            mIsEstimateError = false;

            updateEstimatePriceToViews();
            return;
        }


        // Prepared on the main thread; the worker thread only sends it.
        Principal principal = UserService.getInstance().getCurrentPrincipal(getActivity());

        PlaceInfo fromPlace = mData.fromPlace;
        PlaceInfo toPlace = mData.toPlace;

        TripEstimateRequestModel requestModel = new TripEstimateRequestModel();
        requestModel.init(getActivity());
        requestModel.from_address = fromPlace.address;
        requestModel.from_lat = fromPlace.lat;
        requestModel.from_lon = fromPlace.lon;
        requestModel.to_address = toPlace.address;
        requestModel.to_lat = toPlace.lat;
        requestModel.to_lon = toPlace.lon;
        // Asks for the vehicle type ids the adapter lists, so the response carries one price per
        // type and later selections need no new request.
        requestModel.vehicle_type_ids = mVehicleTypeAdapter.getVehicleTypeIds();

        mLastEstimateAsyncTask = new EstimateAsyncTask();
        // The principal and the request model are passed in this order because doInBackground
        // casts its parameters by position.
        mLastEstimateAsyncTask.executeOnExecutor(mLongRunningExecutor, principal, requestModel);
    }


    /**
     * The order matters: the price is cleared before the views refresh, so the old fare never
     * shows beside the new place, and the request restarts last.
     */
    private void setToPlace(PlaceInfo place) {
        mData.toPlace = place;
        mData.estimatePrice = null;

        updateToPlaceToViews();
        updateEstimatePriceToViews();
        initializeSetAddressBox(null);
        startEstimatePrice();
    }

    /**
     * Same sequence as setToPlace, for the pickup end.
     */
    private void setFromPlace(PlaceInfo place) {
        mData.fromPlace = place;
        mData.estimatePrice = null;

        updateFromPlaceToViews();
        updateEstimatePriceToViews();
        initializeSetAddressBox(null);
        startEstimatePrice();
    }

    /**
     * Last list of near drivers from the app-update response; null removes every driver marker.
     */
    private ArrayList<DriverResponse> mNearDrivers;

    private void setNearDrivers(ArrayList<DriverResponse> drivers) {
        mNearDrivers = drivers;
        updateNearDriversToViews();
    }


    private void updateFromPlaceToViews() {
        // Returns before the view exists; the text is set now, while the marker waits for the map,
        // and onMapReady calls this method again.
        if (mTvFromText == null)
            return;

        if (mData != null && mData.fromPlace != null) {
            mTvFromText.setText(mData.fromPlace.address);

            if (mGoogleMap != null) {
                LatLng latLng = new LatLng(mData.fromPlace.lat, mData.fromPlace.lon);
                if (mFromMarker == null) {
                    MarkerOptions marker = new MarkerOptions().position(latLng)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon3));
                    mFromMarker = mGoogleMap.addMarker(marker);
                } else {
                    mFromMarker.setPosition(latLng);
                    mFromMarker.setVisible(true);
                }
            }

        } else {
            // The marker is hidden instead of removed, so the next pickup reuses it.
            mTvFromText.setText(null);
            if (mFromMarker != null)
                mFromMarker.setVisible(false);
        }
    }

    private void updateToPlaceToViews() {
        // Same rules as updateFromPlaceToViews, for the drop-off text and marker.
        if (mTvToText == null)
            return;

        if (mData != null && mData.toPlace != null) {
            mTvToText.setText(mData.toPlace.address);

            if (mGoogleMap != null) {
                LatLng latLng = new LatLng(mData.toPlace.lat, mData.toPlace.lon);
                if (mToMarker == null) {
                    MarkerOptions marker = new MarkerOptions().position(latLng)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon2));
                    mToMarker = mGoogleMap.addMarker(marker);
                } else {
                    mToMarker.setPosition(latLng);
                    mToMarker.setVisible(true);
                }
            }

        } else {
            mTvToText.setText(null);
            if (mToMarker != null)
                mToMarker.setVisible(false);
        }
    }

    /**
     * The price is the result whose key equals the selected type's id; for example, results {3:
     * 12.5} give 12.5 when type 3 is selected and null when type 5 is. The price is also null when
     * no results or no selection exist.
     */
    private void updateEstimateValueForSelectedVehicle() {
        if (mData == null)
            return;

        Double estimateValue = null;
        if (mVehicleTypeAdapter != null && mEstimateResults != null) {
            VehicleTypeResponse vehicleTypeResponse = mVehicleTypeAdapter.getSelectedVehicleType();
            if (vehicleTypeResponse != null) {
                TripEstimateResponseModel.EstimateResult estimateResult = mEstimateResults.get(vehicleTypeResponse.id);
                if (estimateResult != null) {
                    estimateValue = estimateResult.price;
                }
            }
        }
        mData.estimatePrice = estimateValue;
    }

    private void updateEstimatePriceToViews() {
        if (mTvEstimateFare == null || mData == null)
            return;

        mImgRefreshEstimatePrice.setVisibility(View.GONE);
        mPgbEstimatePrice.setVisibility(View.GONE);

        // Four displays: after a failure the plain label and the retry icon; with results but no
        // price for the selected type the "so far" text; with no results the plain label; with a
        // price the currency-formatted value.
        if (mData.estimatePrice == null) {
            if (mIsEstimateError) {
                mTvEstimateFare.setText(getString(R.string.estimate_fare));
                mImgRefreshEstimatePrice.setVisibility(View.VISIBLE);

            } else if (mEstimateResults != null) {
                String soFarText = getString(R.string.so_far);
                String textValue = getString(R.string.estimate_fare) + ": " + soFarText;
                mTvEstimateFare.setText(textValue);

            } else {
                mTvEstimateFare.setText(getString(R.string.estimate_fare));
            }

        } else {
            String estimateValueFormat = AppNumberFormats.getCurrencyFormat().format(mData.estimatePrice);
            String textValue = getString(R.string.estimate_fare) + ": " + estimateValueFormat;
            mTvEstimateFare.setText(textValue);
        }
    }

    private void initializeSetAddressBox(LatLng point) {
        // Cancelling the pending lookup keeps a result for an earlier tap from filling the box.
        if (mLastGetPlaceForSetAddressBoxAsyncTask != null) {
            mLastGetPlaceForSetAddressBoxAsyncTask.cancel(true);
            mLastGetPlaceForSetAddressBoxAsyncTask = null;
        }

        // The action buttons stay hidden until a lookup succeeds; only
        // GetPlaceForSetAddressBoxAsyncTask shows them again.
        mBtnSetFromAddress.setVisibility(View.INVISIBLE);
        mBtnSetToAddress.setVisibility(View.INVISIBLE);
        mBtnCancelSetAddress.setVisibility(View.INVISIBLE);

        if (point != null) {
            mTvSetAddressValue.setText(R.string.busy_loading);
            mLySetAddressBox.setVisibility(View.VISIBLE);

            // A non-null point needs the map; onMapClick, the only caller passing one, returns
            // while the map is null.
            if (mSetAddressMarker == null) {
                MarkerOptions marker = new MarkerOptions().position(point)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
                mSetAddressMarker = mGoogleMap.addMarker(marker);
            } else {
                mSetAddressMarker.setPosition(point);
                mSetAddressMarker.setVisible(true);
            }

            // Cleared so the set buttons cannot apply the previous tap's place while the new one
            // loads.
            mSetAddressBoxPlaceInfo = null;
            mLastGetPlaceForSetAddressBoxAsyncTask = new GetPlaceForSetAddressBoxAsyncTask();
            mLastGetPlaceForSetAddressBoxAsyncTask.executeOnExecutor(mLongRunningExecutor, point);

        } else {
            mLySetAddressBox.setVisibility(View.INVISIBLE);
            if (mSetAddressMarker != null)
                mSetAddressMarker.setVisible(false);
        }
    }

    private void updateNearDriversToViews() {
        // Nothing is drawn before the map is ready; drivers received earlier appear only with the
        // next response.
        if (mGoogleMap == null)
            return;

        if (mNearDrivers == null) {
            if (mNearDriverMarkers != null) {
                for (Marker marker : mNearDriverMarkers.values()) {
                    marker.remove();
                }
                mNearDriverMarkers = null;
            }

        } else {
            if (mNearDriverMarkers == null)
                mNearDriverMarkers = new HashMap<>();

            BitmapDescriptor driverIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_icon);

            // Diffs by driver id; for example, markers {a, b} and a response [b, c] move b, add c
            // and remove a.
            Set<String> newDriverIds = new HashSet<>();
            for (DriverResponse driver : mNearDrivers) {
                newDriverIds.add(driver.id);

                Marker marker = mNearDriverMarkers.get(driver.id);
                if (marker == null) {
                    // create new driver marker
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(driver.lat, driver.lon))
                            .icon(driverIcon);
                    marker = mGoogleMap.addMarker(markerOptions);
                    mNearDriverMarkers.put(driver.id, marker);

                } else {
                    // update marker
                    marker.setPosition(new LatLng(driver.lat, driver.lon));
                }
            }

            // remove marker for driver id not in `newDriverIds`
            List<String> markerDriverIds = new ArrayList<>(mNearDriverMarkers.keySet());
            // Iterates over a copy of the keys because entries are removed from the map inside the
            // loop.
            for (String markerDriverId : markerDriverIds) {
                if (newDriverIds.contains(markerDriverId) == false) {
                    mNearDriverMarkers.remove(markerDriverId).remove();
                }
            }
        }
    }

    /**
     * With true (timer or location fix) any running request is cancelled and replaced; with false
     * (onResume) a request still running is left alone.
     */
    private void startAppUpdateAsyncTask(boolean cancelLastAsyncTask) {
        if (mLastAppUpdateAsyncTask != null) {
            if (cancelLastAsyncTask) {
                mLastAppUpdateAsyncTask.cancel(true);
                mLastAppUpdateAsyncTask = null;
            } else if (mLastAppUpdateAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        // Starts only when no request is referenced and the fragment is resumed, so timers that
        // fire after a pause end the polling loop.
        if (mLastAppUpdateAsyncTask == null && isResumed()) {
            mLastAppUpdateAsyncTask = new AppUpdateAsyncTask();
            mLastAppUpdateAsyncTask.executeOnExecutor(mLongRunningExecutor);
        }
    }

    private void stopAppUpdateAsyncTask() {
        if (mLastAppUpdateAsyncTask != null) {
            mLastAppUpdateAsyncTask.cancel(true);
            mLastAppUpdateAsyncTask = null;
        }
    }


    private class EstimateAsyncTask extends AsyncTask<Object, Void, TripEstimateResponseModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the thread that calls executeOnExecutor, the main thread here, so clearing
            // the state and showing the spinner happen before the request leaves.
            mData.estimatePrice = null;
            mEstimateResults = null;
            mIsEstimateError = false;

            mPgbEstimatePrice.setVisibility(View.VISIBLE);
            mImgRefreshEstimatePrice.setVisibility(View.INVISIBLE);
            mTvEstimateFare.setText(getString(R.string.estimate_fare) + ":");
        }

        @Override
        protected TripEstimateResponseModel doInBackground(Object... params) {
            // Expects the principal at index 0 and the request at index 1, as startEstimatePrice
            // passes them.
            if (params == null || params.length < 2)
                return null;

            try {
                Principal principal = (Principal) params[0];
                TripEstimateRequestModel request = (TripEstimateRequestModel) params[1];

                // A synchronous Retrofit call on the worker thread; body() is null for an
                // unsuccessful HTTP response, and that is then handled as an error.
                Response<TripEstimateResponseModel> response = PlexsussServiceFactory.create(principal).tripEstimate(request).execute();
                if (response != null)
                    return response.body();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(TripEstimateResponseModel response) {
            if (mPgbEstimatePrice != null)
                mPgbEstimatePrice.setVisibility(View.INVISIBLE);

            // Only code 1 counts as success; a null response or any other code marks an error and
            // discards the results.
            if (response == null || response.code != 1) {
                mIsEstimateError = true;
            }

            if (mIsEstimateError) {
                mEstimateResults = null;

            } else {
                // Results are keyed by vehicle_type_id; a null results list leaves an empty array,
                // which startSubmit reports as no drivers found.
                mEstimateResults = new SparseArray<>();
                if (response.results != null) {
                    for (TripEstimateResponseModel.EstimateResult estimateResult : response.results) {
                        mEstimateResults.put(estimateResult.vehicle_type_id, estimateResult);
                    }
                }
            }

            updateEstimateValueForSelectedVehicle();
            updateEstimatePriceToViews();

            // A newer request may have replaced this one; only the current task clears the
            // reference, so a retry can start again.
            if (mLastEstimateAsyncTask == this)
                mLastEstimateAsyncTask = null;
        }

    }


    private class AppUpdateAsyncTask extends AsyncTask<Void, Void, AppUpdateResponseModel> {

        @Override
        protected AppUpdateResponseModel doInBackground(Void... params) {
            try {
                // Uses the application context, because this runs on a worker thread and may
                // outlive the activity.
                App context = App.getAppContext();
                Principal principal = UserService.getInstance().getCurrentPrincipal(context);
                // Without an access token no request is sent and the result is null, so the near
                // drivers and settings stay as they were.
                if (principal.access_token == null)
                    return null;

                AppUpdateRequestModel requestModel = new AppUpdateRequestModel();
                requestModel.init(context);

                VehicleTypeResponse vehicleTypeResponse = mVehicleTypeAdapter.getSelectedVehicleType();
                if (vehicleTypeResponse != null)
                    requestModel.vehicle_type_id = vehicleTypeResponse.id;

                // Checks for cancellation after building the request, just before the network
                // call.
                if (isCancelled())
                    return null;

                Response<AppUpdateResponseModel> response = PlexsussServiceFactory.create(principal).appUpdate(requestModel).execute();
                if (response != null)
                    return response.body();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(AppUpdateResponseModel response) {
            // Drivers are replaced only on success code 1; settings are handled whenever present.
            if (response != null && response.code == 1) {
                setNearDrivers(response.drivers);
            }

            if (response != null && response.settings != null) {
                // When the server reports an expired push token that equals this device's token,
                // push registration is requested again.
                String deviceExpiredToken = response.settings.device_push_token_expired;
                if (TextUtils.isEmpty(deviceExpiredToken) == false) {
                    String myDeviceToken = GcmHelper.getInstance().getToken(getActivity());
                    if (TextUtils.equals(myDeviceToken, deviceExpiredToken)) {
                        GcmHelper.getInstance().registerPushNotification(getActivity(), true);
                    }
                }

                // Only a response marked is_all is saved as the stored settings.
                if (response.settings.is_all) {
                    UserService.getInstance().saveSettings(response.settings);
                }
            }

            // Schedules the next poll while resumed: every 30000 ms (30 s) unless the stored
            // settings give app_update_timer_millis, and the restart cancels any request still
            // running.
            if (isResumed()) {
                int millis = 30000;
                SettingsResponse settingsResponse = UserService.getInstance().getSettings();
                if (settingsResponse != null && settingsResponse.app_update_timer_millis != null)
                    millis = settingsResponse.app_update_timer_millis.intValue();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAppUpdateAsyncTask(true);
                    }
                }, millis);
            }

            // Only the current task clears the reference, as in EstimateAsyncTask.
            if (mLastAppUpdateAsyncTask == this)
                mLastAppUpdateAsyncTask = null;
        }

    }

    private class GetPlaceForSetAddressBoxAsyncTask extends AsyncTask<LatLng, Void, PlaceInfo> {

        @Override
        protected PlaceInfo doInBackground(LatLng... params) {
            try {
                Geocoder geocoder = new Geocoder(App.getAppContext());
                // A detached fragment (no activity) skips the lookup and counts as a failure.
                if (params == null || params.length < 1 || getActivity() == null)
                    return null;

                LatLng latLng = params[0];
                // Asks the geocoder for at most one address at the tapped point.
                List<Address> listAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (listAddresses == null || listAddresses.size() == 0)
                    return null;

                Address address = listAddresses.get(0);
                if (address == null)
                    return null;

                PlaceInfo placeInfo = new PlaceInfo();
                // Only when updateFromAddress accepts the address is the place returned, with the
                // tapped coordinates rather than the address's own.
                if (placeInfo.updateFromAddress(address)) {
                    placeInfo.lat = latLng.latitude;
                    placeInfo.lon = latLng.longitude;
                    return placeInfo;
                }

                return null;

            } catch (Throwable e) {
                // Any error, including geocoder I/O failures, is logged and treated as no address.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final PlaceInfo placeInfo) {
            // A failure waits 500 ms, then closes the box and shows a toast, unless a newer tap or
            // closing the box cancelled this task in the meantime.
            if (placeInfo == null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelled() == false) {
                            try {
                                initializeSetAddressBox(null);
                                Toast.makeText(getActivity(), R.string.cannot_found_address, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500);

            } else {
                // Fills the box only if it is still open; a box closed meanwhile keeps its buttons
                // hidden and its place null.
                if (mLySetAddressBox.getVisibility() == View.VISIBLE) {
                    mTvSetAddressValue.setText(placeInfo.address);
                    mBtnCancelSetAddress.setVisibility(View.VISIBLE);
                    mBtnSetFromAddress.setVisibility(View.VISIBLE);
                    mBtnSetToAddress.setVisibility(View.VISIBLE);

                    mSetAddressBoxPlaceInfo = placeInfo;
                }
            }

            // Same rule as the other tasks: a superseded reverse-geocode result must not clear the
            // reference to the newer request. A failed lookup stays linked, so a tap during its
            // 500 ms wait cancels its toast.
            if (mLastGetPlaceForSetAddressBoxAsyncTask == this && placeInfo != null)
                mLastGetPlaceForSetAddressBoxAsyncTask = null;
        }
    }


}
