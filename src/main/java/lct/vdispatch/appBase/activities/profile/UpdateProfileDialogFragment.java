/*
 * Sends a profile-update request through the Plexsuss service behind a progress dialog, then turns
 * the server's result code into UI messages and listener calls. create opens a verification
 * session and stores the message, principal and request. executeAsync enqueues the call and
 * resolves a Bolts task, saving the user early when the update succeeds and no phone verification
 * is needed. onExecuteFinished then reads the stored response model, deletes local data that
 * belongs to other users on success, and either hands a verification intent to the hosting
 * activity or closes the verification session. The hosting activity must implement Listener,
 * because it is cast to that type when the request finishes.
 */
package lct.vdispatch.appBase.activities.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import bolts.Task;
import bolts.TaskCompletionSource;

import io.realm.Realm;
import io.realm.RealmResults;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.verify.VerificationActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.commonDialogs.BaseAsyncDialogFragment;
import lct.vdispatch.appBase.dtos.CreditCard;
import lct.vdispatch.appBase.dtos.Driver;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.BoolUtils;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.ThrowUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateProfileDialogFragment extends BaseAsyncDialogFragment
{
	/**
	 * Callbacks for the hosting activity, which onExecuteFinished casts to this type once a usable
	 * response exists.
	 */
	public interface Listener
	{
		/**
		 * intentVerification is null unless the server says the phone still has to be verified.
		 */
		void onUpdateProfileSuccess(UpdateProfileDialogFragment dlg, ProfileUpdateResponseModel responseModel, Intent intentVerification);
		void onUpdateProfileFailedAuthentication(UpdateProfileDialogFragment dlg, ProfileUpdateResponseModel responseModel);
	}

	/**
	 * The verification session begins here, before anything is sent; the error and
	 * non-verification paths of onExecuteFinished end it again.
	 */
	public static UpdateProfileDialogFragment create(Context context, String message, Principal data, ProfileUpdateRequestModel requestModel)
	{
		VerificationActivity.beginVerification(context, true);
		UpdateProfileDialogFragment fragment = new UpdateProfileDialogFragment();
		fragment.mMessage = message;
		fragment.mPrincipal = data;
		fragment.mRequestModel = requestModel;
		return fragment;
	}

	private String mMessage;
	private Principal mPrincipal;
	private ProfileUpdateRequestModel mRequestModel;
	/**
	 * Written by the response callback and read in onExecuteFinished; it stays null when the
	 * response has no body.
	 */
	private ProfileUpdateResponseModel mResponseModel;
	/**
	 * True when executeAsync already saved the user, so the success branch does not need to save
	 * it again.
	 */
	private boolean mIsUserSaved;

	@Override
	protected Dialog createProgressDialog(Bundle savedInstanceState)
	{
		return ProgressDialog.show(getActivity(), null, mMessage);
	}

	@Override
	protected Task<Boolean> executeAsync()
	{
		// With no request there is nothing to send, and a cancelled task makes onExecuteFinished
		// return before it touches the UI.
		if (mRequestModel == null)
			return Task.cancelled();
		// Bridges the Retrofit callback into the Bolts task that the base class waits on.
		final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
		Call<ProfileUpdateResponseModel> call = PlexsussServiceFactory.create(mPrincipal).profileUpdate(mRequestModel);
		call.enqueue(new Callback<ProfileUpdateResponseModel>() {
			@Override
			public void onResponse(Call<ProfileUpdateResponseModel> call, Response<ProfileUpdateResponseModel> response)
			{
				try
				{
					if (response == null)
					{
						tcs.trySetResult(false);
						return;
					}
					mResponseModel = response.body();
					// Code 1 is success; the user is saved here only when phone verification is
					// not required, otherwise saving is left to the verification flow started
					// later.
					if (mResponseModel != null && mResponseModel.code == 1)
					{
						UserResponse user = mResponseModel.user;
						if (user != null && !BoolUtils.isTrue(user.phone_verify_required))
						{
							UserService.getInstance().saveCurrentUser(mResponseModel.user);
							mIsUserSaved = true;
						}
					}
					// Any response that arrives, even with an error code, yields true; the code
					// itself is read in onExecuteFinished.
					tcs.trySetResult(true);
				} catch (Throwable ex)
				{
					// An exception thrown while saving becomes a faulted task instead of escaping
					// the callback.
					tcs.trySetError(ThrowUtils.toException(ex));
				}
			}

			@Override
			public void onFailure(Call<ProfileUpdateResponseModel> call, Throwable t)
			{
				tcs.trySetError(ThrowUtils.toException(t));
			}
		});
		return tcs.getTask();
	}

	@Override
	protected void onExecuteFinished(Task<Boolean> task)
	{
		final Listener listener;
		try
		{
			if (task.isCancelled())
				return;
			FragmentActivity activity = getActivity();
			// A false result or a missing body is shown as a generic network-or-unknown error and
			// closes the verification session.
			if (! BoolUtils.isTrue(task.getResult()) || mResponseModel == null)
			{
				DialogUtils.showErrorInternetOrUnknown(activity);
				VerificationActivity.endVerification(activity);
				return;
			}
			listener = (Listener)activity;
			// Stays true unless a verification intent is handed out, because the session opened in
			// create must then stay open.
			boolean canceledVerification = true;
			int code = mResponseModel.code;
			switch (code)
			{
				// authentication failed
				case 1000:
					DialogUtils.showErrorUnknown(activity);
					listener.onUpdateProfileFailedAuthentication(this, mResponseModel);
					break;
				// success
				case 1:
					final UserResponse user = mResponseModel.user;
					// In one transaction, removes the credit cards and trips stored under any
					// other user id, along with their drivers; if the updated user id is 42, rows
					// with userId 7 go and rows with 42 stay. Failures are only logged, so the
					// success flow still runs.
					Realm realm = Realm.getDefaultInstance();
					try
					{
						realm.executeTransaction(new Realm.Transaction()
						{
							@Override
							public void execute(Realm realm)
							{
								RealmResults<CreditCard> creditCards = realm.where(CreditCard.class).notEqualTo("userId", user.id).findAll();
								creditCards.deleteAllFromRealm();

								RealmResults<Trip> trips = realm.where(Trip.class).notEqualTo("userId", user.id).findAll();
								// Drivers are deleted before the trips, because a trip's driver
								// links can no longer be read once the trip itself is deleted.
								for (Trip trip : trips)
								{
									Driver currentDriver = trip.getCurrentDriver();
									Driver previousDriver = trip.getPreviousDriver();
									if (currentDriver != null)
										currentDriver.deleteFromRealm();
									// Both slots may hold the same driver, which can be deleted only once.
									if (previousDriver != null && previousDriver != currentDriver)
										previousDriver.deleteFromRealm();
								}
								trips.deleteAllFromRealm();
							}
						});
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					finally
					{
						realm.close();
					}

					Intent intent = null;
					// A null flag counts as not required; when it is true, the intent carries the
					// phone parts, user id and access token, and the session stays open.
					if (user.phone_verify_required != null && user.phone_verify_required)
					{
						VerificationActivity.Arguments arguments = new VerificationActivity.Arguments();
						arguments.phone_region_code = user.phone_region_code;
						arguments.phone_dial_code = user.phone_dial_code;
						arguments.phone_national = user.phone_national;
						arguments.user_id = user.id;
						arguments.access_token = user.access_token;
						intent = VerificationActivity.createIntent(activity, arguments);
						canceledVerification = false;
					}
					else if (!mIsUserSaved)
					{
						UserService.getInstance().saveCurrentUser(mResponseModel.user);
					}
					listener.onUpdateProfileSuccess(this, mResponseModel, intent);
					break;

				// Phone-unavailable, invalid-phone, invalid-code and rate-limit codes are shown as
				// toasts rather than dialogs.
				case 2001:
					Toast.makeText(activity, R.string.update_profile_phone_not_available, Toast.LENGTH_LONG).show();
					break;

				case 2003:
					Toast.makeText(activity, R.string.update_profile_phone_invalid, Toast.LENGTH_LONG).show();;
					break;

				case 2002:
					Toast.makeText(activity, R.string.update_profile_verify_code_invalid, Toast.LENGTH_SHORT).show();
					break;

				case 1004:
					Toast.makeText(activity, R.string.api_rate_limited_error, Toast.LENGTH_SHORT).show();
					break;

				// Any code not listed above is reported as a network error.
				default:
					DialogUtils.showErrorInternet(activity);
					break;
			}
			if (canceledVerification)
			{
				VerificationActivity.endVerification(activity);
			}
		}
		finally
		{
			// Dismissal runs on every path, including the early returns and a failing listener
			// cast.
			dismiss();
		}
	}
}
