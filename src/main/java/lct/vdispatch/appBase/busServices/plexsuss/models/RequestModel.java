/*
 * Carries device details that Gson turns into JSON under the keys named in each SerializedName
 * annotation. A caller calls init with a Context to fill the app version, push platform and token,
 * OS name and last known position before the object is serialized.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import android.content.Context;
import android.location.Location;

import com.google.gson.annotations.SerializedName;

import lct.vdispatch.appBase.Const;
import lct.vdispatch.appBase.gcm.GcmHelper;
import lct.vdispatch.appBase.utils.LocationManagerUtils;

public class RequestModel {

	@SerializedName("device_app_version")
	public int device_app_version;

	@SerializedName("device_push_token")
	public String device_push_token;

	@SerializedName("device_push_platform")
	public String device_push_platform;

	/**
	 * Boxed Double, so latitude and longitude stay null until a location is known, which Gson
	 * leaves out of the JSON by default.
	 */
	@SerializedName("device_lat")
	public Double device_lat;

	@SerializedName("device_lon")
	public Double device_lon;

	@SerializedName("device_model")
	public String device_model;

	@SerializedName("device_manufacturer")
	public String device_manufacturer;

	@SerializedName("device_os")
	public String device_os;

	@SerializedName("device_os_version")
	public String device_os_version;

	@SerializedName("device_size")
	public String device_size;

	/**
	 * Leaves the model, manufacturer, OS version and size fields as they are.
	 */
	public void init(Context context) {
		device_app_version = Const.APP_VERSION;
		device_push_platform = "GCM";
		device_push_token = GcmHelper.getInstance().getToken(context);
		device_os = "Android";
		Location location = LocationManagerUtils.getInstance().getLastLocation();
		// With no last known location, device_lat and device_lon keep their earlier values, which
		// are null on a fresh instance.
		if(location != null) {
			device_lat = location.getLatitude();
			device_lon = location.getLongitude();
		}
	}

}
