/*
 * Holds the settings the server returns, filled by Gson from the JSON keys named in each
 * SerializedName annotation. When a key is absent, primitive fields such as cc_disabled or
 * can_login_by_google read as false or 0. Boxed fields such as book_later_disabled or
 * track_trip_timer_millis stay null instead, so a reader can tell a missing value from one that
 * was sent and must check for null before unboxing.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SettingsResponse {

	@SerializedName("cc_disabled")
	public boolean cc_disabled;

	@SerializedName("cash_disabled")
	public boolean cash_disabled;

	@SerializedName("book_later_disabled")
	public Boolean book_later_disabled;

	@SerializedName("stripe_publishable_key")
	public String stripe_publishable_key;

	@SerializedName("currency_code")
	public String currency_code;

	@SerializedName("currency_symbol")
	public String currency_symbol;

	/**
	 * Null when the server omits the key, so callers need their own fallback digit counts.
	 */
	@SerializedName("currency_max_fraction_digits")
	public Integer currency_max_fraction_digits;

	@SerializedName("currency_min_fraction_digits")
	public Integer currency_min_fraction_digits;

	@SerializedName("miles_per_hour")
	public Double miles_per_hour;

	@SerializedName("cc_fee_percent")
	public Double cc_fee_percent;

	/**
	 * Unlike cc_fee_percent this is a primitive double, so an absent key reads as 0.0 rather than
	 * null.
	 */
	@SerializedName("cc_auth_percent")
	public double cc_auth_percent;

	/**
	 * Null if the key is missing; each JSON element is mapped to a VehicleTypeResponse.
	 */
	@SerializedName("vehicle_types")
	public ArrayList<VehicleTypeResponse> vehicle_types;

	@SerializedName("drv_avatar_base_url")
	public String drv_avatar_base_url;

	@SerializedName("psg_avatar_base_url")
	public String psg_avatar_base_url;

	@SerializedName("vehicle_thumbnail_base_url")
	public String vehicle_thumbnail_base_url;

	@SerializedName("google_login_server_client_id")
	public String google_login_server_client_id;

	/**
	 * The Java name differs from the wire key, which is sp_phone.
	 */
	@SerializedName("sp_phone")
	public String support_phone;

	@SerializedName("track_trip_timer_millis")
	public Integer track_trip_timer_millis;

	@SerializedName("track_trip_timeout_millis")
	public Integer track_trip_timeout_millis;

	@SerializedName("device_push_token_expired")
	public String device_push_token_expired;

	@SerializedName("app_update_timer_millis")
	public Integer app_update_timer_millis;

	@SerializedName("region_code_by_ip")
	public String region_code_by_ip;

	@SerializedName("number_thousands_separator")
	public String number_thousands_separator;

	@SerializedName("number_fraction_separator")
	public String number_fraction_separator;

	@SerializedName("can_login_by_google")
	public boolean can_login_by_google;

	@SerializedName("can_login_by_facebook")
	public boolean can_login_by_facebook;

	@SerializedName("sms_origin")
	public String sms_origin;

	@SerializedName("is_all")
	public boolean is_all;
}
