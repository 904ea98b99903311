/*
 * Shows a splash screen while fetching app-start settings, then opens the booking, login-options
 * or login screen. load sends the app-start request with a 40-second timeout that cancels it and
 * shows the error panel. A response with settings and at least one vehicle type is saved through
 * UserService and sets mIsLoadedSuccess. startupDelayed schedules startupImpl, at most one run at
 * a time through mIsPending. onCreate schedules a run after 2 seconds, a successful load schedules
 * another after 500 ms, and startupImpl navigates only when loading has succeeded. The error
 * panel's retry button calls load again.
 */
package lct.vdispatch.appBase.activities.splash;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.login.LoginActivity;
import lct.vdispatch.appBase.activities.loginOptions.LoginOptionsActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppStartRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppStartResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.gcm.GcmHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity
{
	private TextView mTvCompanyName;
	private View mLyError;
	/**
	 * True while a startupImpl run is scheduled; startupImpl clears it so that a later successful
	 * load can schedule a fresh run.
	 */
	private boolean mIsPending;
	private boolean mIsLoading;
	private boolean mIsLoadedSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash_screen);
		mTvCompanyName = findViewById(R.id.tvCompanyName);
		mLyError = findViewById(R.id.lyError);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SWATRG_.TTF");
		mTvCompanyName.setTypeface(tf);
		// The name stays hidden until the delayed fade-in, unless showError makes it visible
		// first.
		mTvCompanyName.setAlpha(0);

		load();

		//handler to show TvCompanyName.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mTvCompanyName.animate().alpha(1.0f).setDuration(700).start();
			}
		}, 1000);

		// If settings arrive at 800 ms, their 500 ms reschedule is skipped because this run is
		// pending, and navigation happens at 2000 ms. If they arrive at 3000 ms, this run finds no
		// loaded settings and returns, and navigation happens at 3500 ms.
		startupDelayed(2000);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	private void startupDelayed(long delay)
	{
		if (mIsPending)
			return;
		Handler handler = new Handler();
		mIsPending = handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				startupImpl();
			}
		}, delay);
	}
	private void startupImpl()
	{
		try
		{
			if (!mIsPending)
				return;
			mIsPending = false;

			// With settings not loaded yet, nothing happens; the success callback in load
			// schedules the next attempt.
			if (!mIsLoadedSuccess)
				return;

			if (UserService.getInstance().isLoggedIn())
			{
				startActivity(new Intent(this, BookCabActivity.class));
			} else
			{
				// The login-options screen is used when Google or Facebook login is enabled,
				// otherwise the plain login screen.
				SettingsResponse settings = UserService.getInstance().getSettings();
				if (settings.can_login_by_google || settings.can_login_by_facebook)
					startActivity(new Intent(this, LoginOptionsActivity.class));
				else
					startActivity(new Intent(this, LoginActivity.class));
			}
			// Finishing removes the splash from the back stack, so pressing Back on the next
			// screen does not return here.
			finish();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void btnTryAgain_Clicked(View v)
	{
		load();
	}

	private void load()
	{
		// Retries are ignored while a request is in flight; both callbacks clear mIsLoading.
		if (mIsLoading)
			return;

		final UserService userService = UserService.getInstance();
		UserResponse userResponse = userService.getCurrentUser();

		Principal principal = UserService.getInstance().getPrincipal(this, userResponse);
		AppStartRequestModel requestModel = new AppStartRequestModel();
		requestModel.init(this);
		mIsLoading = true;
		final Call<AppStartResponseModel> call = PlexsussServiceFactory.create(principal).appStart(requestModel);
		call.enqueue(new Callback<AppStartResponseModel>()
		{
			@Override
			public void onResponse(Call<AppStartResponseModel> call, Response<AppStartResponseModel> response)
			{
				try
				{
					mIsLoading = false;
					AppStartResponseModel appStartResponse = response == null ? null : response.body();
					if (appStartResponse != null && appStartResponse.settings != null)
					{
						// 1: success, 1000: authentication failed
						if (appStartResponse.code == 1
								|| appStartResponse.code == 1000)
						{
							userService.saveAppStartResponse(appStartResponse, appStartResponse.code == 1000);
							// A missing or empty vehicle-type list counts as a failed start and
							// shows the retry panel.
							if (appStartResponse.settings.vehicle_types != null
									&& appStartResponse.settings.vehicle_types.size() > 0)
							{
								mIsLoadedSuccess = true;
								startupDelayed(500);
							}
							else
							{
								showError();
							}

							// When the server names this device's current push token as expired,
							// push registration is redone with the flag set to true.
							if (!TextUtils.isEmpty(appStartResponse.settings.device_push_token_expired)
									&& TextUtils.equals(appStartResponse.settings.device_push_token_expired, GcmHelper.getInstance().getToken(SplashScreen.this)))
							{
								GcmHelper.getInstance().registerPushNotification(SplashScreen.this, true);
							}
						}
						else
						{
							showError();
						}
					} else
					{
						showError();
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<AppStartResponseModel> call, Throwable t)
			{
				mIsLoading = false;
				showError();
			}
		});

		//handler for 40s TimeOut.
		Handler handler = new Handler();
		// Fires 40 seconds after this load call, cancelling the request and showing the error
		// panel.
		handler.postDelayed(new Runnable() {
			public void run() {
				try
				{
					call.cancel();
					showError();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}, 40000);
	}

	/**
	 * Reveals the retry panel and forces the company name to full opacity if its fade-in has not
	 * started, so the screen is never left blank.
	 */
	private void showError()
	{
		if (mLyError != null)
		{
			mLyError.setVisibility(View.VISIBLE);
		}
		if (mTvCompanyName != null && mTvCompanyName.getAlpha() == 0)
		{
			mTvCompanyName.setAlpha(1f);
		}
	}

}
