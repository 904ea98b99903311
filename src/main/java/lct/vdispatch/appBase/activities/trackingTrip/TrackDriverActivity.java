/*
 * Shows a passenger's trip on a Google map with pickup, drop-off and driver markers, plus a bottom
 * panel with driver, vehicle, price, status and ETA. onCreate closes the screen when there is no
 * trip; otherwise it binds the views and asks for the map asynchronously. onMapReady creates the
 * three markers, shows those whose coordinates are known and frames the camera. Each trip-details
 * change then moves or hides the markers, picks a status text, works out an ETA and fills the
 * panel, but only once the map exists, because the markers are created in onMapReady. Click
 * handlers cancel the trip, dial the driver or center the map on the driver.
 */
package lct.vdispatch.appBase.activities.trackingTrip;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.exceptions.RealmException;

import java.text.NumberFormat;

import lct.vdispatch.appBase.Const;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexussUtils;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripStatus;
import lct.vdispatch.appBase.busServices.plexsuss.models.VehicleTypeResponse;
import lct.vdispatch.appBase.dtos.Driver;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.AppNumberFormats;
import lct.vdispatch.appBase.utils.DoubleBackPressedToExitHelper;
import lct.vdispatch.appBase.utils.GeoMath;
import lct.vdispatch.appBase.utils.Utils;

public class TrackDriverActivity extends BaseTrackingTripActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs; onTripDetailsChanged and imgDriverAvatar_Clicked both
     * return early while it is null.
     */
    private GoogleMap mGoogleMap;
    private SupportMapFragment mMapFragment;
    /**
     * The three markers are created together in onMapReady and are later moved and shown or hidden
     * rather than re-added.
     */
    private Marker mFromMarker;
    private Marker mToMarker;
    private Marker mDriverMarker;
    private TextView mTvPriceValue;
    private RelativeLayout mLyBottom;
    private RelativeLayout mLyCarDetails;
    private TextView mTvStatusMessage;
    private CircleImageView mImgDriverAvatar;
    private TextView mTvVehicleName;
    private TextView mTvVehiclePlate;
    private TextView mTvVehicleColor;
    private TextView mTvVehicleModel;
    private TextView mTvDriverName;
    private ImageView mImgVehicleIcon;
    private MarkerOptions user_options;
    private Button mBtnCallDriver;
    private Button mBtnCancelTrip;

    /**
     * Back presses go to this helper instead of the default handling, because onBackPressed below
     * does not call super.
     */
    private final DoubleBackPressedToExitHelper _exitHelper = new DoubleBackPressedToExitHelper();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing trip finishes the activity before any layout or map is requested, so none of
        // the view fields get assigned.
        Trip trip = getTrip();
        if (trip == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_tracking_driver);

        mTvStatusMessage = findViewById(R.id.tvStatusMessage);
        mImgDriverAvatar = findViewById(R.id.imgDriverAvatar);
        mTvVehicleName = findViewById(R.id.tvVehicleName);
        mTvVehiclePlate = findViewById(R.id.tvVehiclePlate);
        mTvVehicleColor = findViewById(R.id.tvVehicleColor);
        mTvVehicleModel = findViewById(R.id.tvVehicleModel);
        mBtnCancelTrip = findViewById(R.id.btnCancelTrip);
        mTvDriverName = findViewById(R.id.tvDriverName);
        mTvPriceValue = findViewById(R.id.tvPriceValue);
        mBtnCallDriver = findViewById(R.id.btnCallDriver);
        mLyCarDetails = findViewById(R.id.lyCarDetails);
        mLyBottom = findViewById(R.id.lyBottom);

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_track_driver);
        // The map arrives later through onMapReady; until then mGoogleMap and the markers are
        // null.
        mMapFragment.getMapAsync(this);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The my-location layer is switched on when either fine or coarse location is granted; the
        // map throws a SecurityException if it is enabled with neither.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mGoogleMap.setMyLocationEnabled(true);

        mGoogleMap.getUiSettings().setCompassEnabled(true);

        // All three markers start hidden at the same fixed coordinates; each is moved and made
        // visible only when the trip supplies its coordinates.
        MarkerOptions fromOpts = new MarkerOptions()
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon3))
                .position(new LatLng(37.09024, -95.712891))
                .visible(false);
        MarkerOptions toOpts = new MarkerOptions()
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon2))
                .position(new LatLng(37.09024, -95.712891))
                .visible(false);
        MarkerOptions driverOpts = new MarkerOptions()
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon))
                .position(new LatLng(37.09024, -95.712891))
                .visible(false);

        Trip trip = getTrip();
        LatLng fromPoint = null;

        if (trip.getFromLat() != null && trip.getFromLon() != null){
            fromPoint = new LatLng(trip.getFromLat(), trip.getFromLon());
            fromOpts.position(fromPoint).visible(true);
        }

        LatLng toPoint = null;
        if (trip.getToLat() != null && trip.getToLon() != null){
            toPoint = new LatLng(trip.getToLat(), trip.getToLon());
            toOpts.position(toPoint).visible(true);
        }

        LatLng driverPoint = null;
        // The driver's position is plotted only for statuses that TripStatus counts as assigned,
        // and only when both of the driver's coordinates are present.
        if (TripStatus.isAssigned(trip.getStatus())){
            Driver driver = trip.getCurrentOrPreviousDriver();
            if (driver != null && driver.getLat() != null && driver.getLon() != null){
                driverPoint = new LatLng(driver.getLat(), driver.getLon());
                driverOpts.position(driverPoint).visible(true);
            }
        }

        // Markers are added even when hidden, so later updates only need setPosition and
        // setVisible.
        mFromMarker = mGoogleMap.addMarker(fromOpts);
        mFromMarker.setSnippet(getString(R.string.track_driver_marker_from));
        mToMarker = mGoogleMap.addMarker(toOpts);
        mToMarker.setSnippet(getString(R.string.track_driver_marker_to));
        mDriverMarker = mGoogleMap.addMarker(driverOpts);

        // With both endpoints known, the camera fits pickup, drop-off and, if known, the driver;
        // with only a pickup it centers there; with no pickup the camera is left as it is.
        if (fromPoint != null && toPoint != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(fromPoint);
            builder.include(toPoint);
            if (driverPoint != null)
                builder.include(driverPoint);

            int padding = (int) Utils.dp2Px(70, this); // offset from edges of the map in pixels
            // Before the map is laid out it has no size to fit the bounds in; the screen's is used then.
            View map = findViewById(R.id.map_track_driver);
            DisplayMetrics screen = getResources().getDisplayMetrics();
            CameraUpdate cu = map.getWidth() > 0 && map.getHeight() > 0
                    ? CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
                    : CameraUpdateFactory.newLatLngBounds(builder.build(), screen.widthPixels, screen.heightPixels, padding);
            mGoogleMap.moveCamera(cu);
        }
        else if (fromPoint != null){
            // The user's current zoom is kept when it is above 14; otherwise the default is used.
            // Example: at zoom 16 the map stays at 16, at zoom 10 it jumps to
            // Const.MAP_DEFAULT_ZOOM.
            CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
            float zoom = Const.MAP_DEFAULT_ZOOM;
            if (cameraPosition != null && cameraPosition.zoom > 14f)
                zoom = cameraPosition.zoom;
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPoint, zoom));
        }
    }

    @Override public void onBackPressed() {
        _exitHelper.onBackPressed(this);
    }

    @Override protected void onTripDetailsChanged(Trip trip) {
        super.onTripDetailsChanged(trip);

        // Before onMapReady the markers are null, so everything below, including the price and
        // status text, is skipped until the map exists.
        if (mGoogleMap == null)
            return;

        if (trip.getFromLat() != null && trip.getFromLon() != null){
            mFromMarker.setPosition(new LatLng(trip.getFromLat(), trip.getFromLon()));
            mFromMarker.setVisible(true);
            mFromMarker.setTitle(trip.getFromAddress());
        }
        else
            mFromMarker.setVisible(false);

        if (trip.getToLat() == null || trip.getToLon() == null){
            mToMarker.setVisible(false);
        }
        else {
            mToMarker.setPosition(new LatLng(trip.getToLat(), trip.getToLon()));
            mToMarker.setVisible(true);
            mToMarker.setTitle(trip.getToAddress());
        }

        Driver driver = trip.getCurrentOrPreviousDriver();

        String markerTitle = null;
        String statusMessage = null;
        boolean btnCancelEnabled = true;
        // Statuses 0–3 and 13 read as finding a driver, 4 as waiting, 5 as arrived, 6 as passenger
        // not found, and 7–10 as picked up with cancel turned off. Any other status leaves
        // statusMessage null, so the status text keeps its previous value.
        switch (trip.getStatus()){
            case 0:
            case 1:
            case 2:
            case 3:
            case 13:
                statusMessage = getString(R.string.trip_status_finding_a_driver);
                break;

            case 4:
                // The driver's id is added to the waiting text when it is non-empty; otherwise a
                // generic waiting text is used.
                if (driver != null && !TextUtils.isEmpty(driver.getId())){
                    statusMessage = getString(R.string.track_driver_status_waiting_for) + " " + driver.getId();
                }
                else{
                    statusMessage = getString(R.string.track_driver_status_waiting_for_driver);
                }
                break;

            case 5:
                statusMessage = getString(R.string.track_driver_status_at_passenger_location);
                break;

            case 6:
                statusMessage = getString(R.string.track_driver_status_not_found_passenger);
                break;

            case 7:
            case 8:
            case 9:
            case 10:
                statusMessage = getString(R.string.track_driver_status_has_been_pickup);
                btnCancelEnabled = false;
                break;
        }

        // When the trip states whether it can be cancelled, that value overrides the status-based
        // choice above, in either direction.
        if (trip.isCancelable() != null)
            btnCancelEnabled = trip.isCancelable();

        if (mBtnCancelTrip != null)
            mBtnCancelTrip.setEnabled(btnCancelEnabled);

        SettingsResponse settings = UserService.getInstance().getSettings();

        // Shown again below only while an assigned driver has a position.
        mDriverMarker.setVisible(false);
        if (TripStatus.isAssigned(trip.getStatus()) && driver != null) {
            // The avatar is loaded only when PlexussUtils returns a non-empty URL; otherwise the
            // image view keeps whatever it showed before.
            String avatarUrl = PlexussUtils.getDriverAvatarUrl(driver.getAvatar(), settings);
            if (!TextUtils.isEmpty(avatarUrl))
                Glide.with(this).load(avatarUrl).into(mImgDriverAvatar);

            if (driver.getLat() != null && driver.getLon() != null){
                mDriverMarker.setPosition(new LatLng(driver.getLat(), driver.getLon()));
                mDriverMarker.setVisible(true);

                // ETA
                if (trip.getStatus() <= 5){
                    Double fromLat = trip.getFromLat();
                    Double fromLon = trip.getFromLon();
                    if (fromLat != null && fromLon != null) {
                        final double defaultMilesPerHour = 10.0; // 10 miles per hour
                        // The speed comes from the server settings when they give one; otherwise
                        // 10 mph is assumed.
                        double milesPerHour = settings != null && settings.miles_per_hour != null ? settings.miles_per_hour : defaultMilesPerHour;
                        double distanceInMiles = GeoMath.distanceInMiles(driver.getLat(), driver.getLon(), fromLat, fromLon);
                        // Distance over speed, times 60, gives minutes.
                        // Example: 2.5 miles at the default 10 mph gives 2.5 / 10 * 60 = 15
                        // minutes.
                        int travelMinutes = (int) Math.round(distanceInMiles / milesPerHour * 60);
                        // Status 5 can show 0 minutes, while earlier statuses show at least 1.
                        // Example: 0.04 miles at 10 mph gives 0.24 minutes, which rounds to 0 and
                        // is shown as 1 unless the status is 5.
                        int mins = trip.getStatus() == 5 ? travelMinutes : Math.max(1, travelMinutes);
                        markerTitle = Integer.toString(mins) + " " + getString(R.string.minutes_short_form);
                    }
                }
            }

            mTvDriverName.setText(driver.getName());

            VehicleTypeResponse svcType = null;
            // Looks up the first configured vehicle type whose id equals the trip's vehicle type
            // id; svcType stays null when the trip has no type id, there are no settings, or
            // nothing matches.
            if (trip.getVehicleTypeId() != null && settings != null && settings.vehicle_types != null){
                for (VehicleTypeResponse v : settings.vehicle_types)
                    if (v.id == trip.getVehicleTypeId().intValue()){
                        svcType = v;
                        break;
                    }
            }

            // The vehicle name prefers the driver's own vehicle name, then the matched type's
            // name, and otherwise stays "Any".
            String vName = "Any";
            if (!TextUtils.isEmpty(driver.getVehicleName()))
                vName = driver.getVehicleName();
            else if (svcType != null)
                vName = svcType.name;

            // The plate stays null when the driver has none and no type matched; it becomes "N/A"
            // when a type matched but the driver has no plate.
            String vPlate = null;
            if (!TextUtils.isEmpty(driver.getVehiclePlate()))
                vPlate = driver.getVehiclePlate();
            else if (svcType != null)
                vPlate = "N/A";


            mTvVehicleName.setText(vName);
            mTvVehiclePlate.setText(vPlate);
            String vColor = driver.getVehicleColor();
            if (vColor != null)
                vColor = vColor.trim();
            // A null or blank color would print as "(null)" or "()", so the view is hidden
            // whenever the trimmed value is empty.
            mTvVehicleColor.setText(String.format("(%s)", vColor));
            mTvVehicleColor.setVisibility(TextUtils.isEmpty(vColor) ? View.GONE : View.VISIBLE);
            String vModel = driver.getVehicleModel();
            if (vModel != null)
                vModel = vModel.trim();
            // Same handling as the color: the model text is wrapped in parentheses and hidden when
            // empty.
            mTvVehicleModel.setText(String.format("(%s)", vModel));
            mTvVehicleModel.setVisibility(TextUtils.isEmpty(vModel) ? View.GONE : View.VISIBLE);
        }

        // The title is null when no ETA was computed, which clears any earlier ETA. The info
        // window is shown after each update so the new title appears.
        if (mDriverMarker != null){
            mDriverMarker.setTitle(markerTitle);
            mDriverMarker.showInfoWindow();
        }

        // Set price
        final NumberFormat usdCostFormat = AppNumberFormats.getCurrencyFormat();
        // The final price is shown when set, then the estimate; with neither, the field shows "
        // ?".
        Double price = trip.getPrice();
        if (price == null)
            price = trip.getEstimatePrice();

        if (price != null)
            mTvPriceValue.setText(" " + usdCostFormat.format(price));
        else
            mTvPriceValue.setText(" ?");

        if (mTvStatusMessage != null && statusMessage != null){
            // Example: a waiting text with a 15-minute ETA becomes the text followed by " (ETA 15
            // " plus the short minutes string and ")".
            if (markerTitle != null){
                statusMessage += " ("+ "ETA " + markerTitle + ")";
            }
            mTvStatusMessage.setText(statusMessage);
        }
    }

    /**
     * Cancelling is handed to the base class's cancelTrip; whether the button can be pressed is
     * decided in onTripDetailsChanged.
     */
    public void btnCancel_Clicked(View view) {
        cancelTrip();
    }

    /**
     * Dials the driver only when the trip exists, its status counts as assigned and a driver is
     * present; any Throwable is printed and otherwise ignored.
     */
    public void btnCallDriver_Clicked(View view) {
        try {
            Trip trip = getTrip();
            if (trip == null)
                return;

            if (!TripStatus.isAssigned(trip.getStatus()))
                return;

            Driver driver = trip.getCurrentOrPreviousDriver();
            if (driver == null)
                return;

            Utils.openPhoneApp(this, driver.getPhone(), false);
        } catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    /**
     * Centers the map on the driver's last known position, keeping a zoom above 14 as onMapReady
     * does. It does nothing before the map is ready or when the driver has no coordinates.
     */
    public void imgDriverAvatar_Clicked(View view) {

        if (mGoogleMap == null)
            return;

        try {
            Trip trip = getTrip();
            if (trip == null)
                return;
            Driver driver = trip.getCurrentOrPreviousDriver();
            if (driver == null || driver.getLat() == null || driver.getLon() == null)
                return;

            CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
            float zoom = Const.MAP_DEFAULT_ZOOM;
            if (cameraPosition != null && cameraPosition.zoom > 14f)
                zoom = cameraPosition.zoom;

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(driver.getLat(), driver.getLon()), zoom);

            mGoogleMap.animateCamera(update);
        } catch (RealmException ex){
            ex.printStackTrace();
        } catch (Exception ex){
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
