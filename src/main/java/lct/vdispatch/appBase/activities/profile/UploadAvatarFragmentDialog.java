/*
 * Uploads an avatar image as a multipart form field behind a non-cancelable progress dialog and
 * reports the result to the hosting activity. createAndShow shows the dialog and starts the
 * request. Both Retrofit callbacks record the outcome in fields and call tryDoComplete.
 * tryDoComplete acts only when a result exists, completion has not yet been marked, and the
 * fragment is resumed, so a result that arrives while paused is finished from onResume. The
 * hosting activity must implement Listener.
 */
package lct.vdispatch.appBase.activities.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexsussServiceFactory;
import lct.vdispatch.appBase.busServices.plexsuss.Principal;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUploadAvatarReponseModel;
import lct.vdispatch.appBase.commonDialogs.BaseDialogFragment;
import lct.vdispatch.appBase.utils.DialogUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadAvatarFragmentDialog extends BaseDialogFragment
{
	public interface Listener
	{
		void onUploadAvatarSuccess(UploadAvatarFragmentDialog dlg);
		void onUploadAvatarFailedUnauthorized(UploadAvatarFragmentDialog dlg);
	}

	/**
	 * The dialog is shown before the request starts; an exception from either step is only logged,
	 * so the caller gets no failure signal.
	 */
	public static void createAndShow(FragmentActivity activity, String tag, Principal principal, File imageFile)
	{
		try
		{
			UploadAvatarFragmentDialog fragment = new UploadAvatarFragmentDialog();
			fragment.show(activity.getSupportFragmentManager(), tag);
			fragment.execute(principal, imageFile);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private boolean mIsCompletionCalled;
	/**
	 * Stays null when the transport failed before any response arrived; mIsFailed marks that case.
	 */
	private Response<ProfileUploadAvatarReponseModel> mResultResponse;
	private boolean mIsFailed;
	/**
	 * Set by both callbacks; until it is true, tryDoComplete returns at once.
	 */
	private boolean mHasResult;

	private void execute(Principal principal, File imageFile)
	{
		// Sends the file under the form field "avatar", using its own file name and a generic
		// image media type.
		MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile));
		Call<ProfileUploadAvatarReponseModel> call = PlexsussServiceFactory.create(principal).profileUploadAvatar(body);
		call.enqueue(new Callback<ProfileUploadAvatarReponseModel>() {
			@Override
			public void onResponse(Call<ProfileUploadAvatarReponseModel> call, Response<ProfileUploadAvatarReponseModel> response)
			{
				mResultResponse = response;
				mHasResult = true;
				tryDoComplete();
			}

			@Override
			public void onFailure(Call<ProfileUploadAvatarReponseModel> call, Throwable t)
			{
				mHasResult = true;
				mIsFailed = true;
				tryDoComplete();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance keeps the pending response and flags when the activity is recreated,
		// so a late callback still has its state.
		setRetainInstance(true);
		setCancelable(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Completes a result that arrived while the dialog was not resumed.
		tryDoComplete();
	}

	@Override
	protected Dialog createDialog(Bundle savedInstanceState)
	{
		return ProgressDialog.show(getActivity(), null, getString(R.string.busy_uploading));
	}

	private void tryDoComplete()
	{
		// Returning while not resumed leaves the work for onResume; mIsCompletionCalled stops a
		// second listener call.
		if (!mHasResult || mIsCompletionCalled || !isResumed())
			return;

		try
		{
			FragmentActivity activity = getActivity();
			if (activity == null)
				return;

			dismiss();

			// A transport failure, a missing response and an empty body are all shown as unknown
			// errors, and the listener is not called.
			if (mIsFailed || mResultResponse == null || mResultResponse.body() == null)
			{
				DialogUtils.showErrorUnknown(activity);
				mIsCompletionCalled = true;
				return;
			}
			Listener listener = (Listener)activity;
			ProfileUploadAvatarReponseModel bodyModel = mResultResponse.body();
			// Code 1 saves the returned user if present and reports success, 1000 reports an
			// unauthorized session, and any other code shows a network error.
			switch (bodyModel.code)
			{
				// success
				case 1:
					if (bodyModel.user != null)
						UserService.getInstance().saveCurrentUser(bodyModel.user);
					listener.onUploadAvatarSuccess(this);
					break;

				// unauthorized
				case 1000:
					listener.onUploadAvatarFailedUnauthorized(this);
					break;

				default:
					DialogUtils.showErrorInternet(activity);
					break;
			}
			// Set only after a code is handled; if an exception is thrown above, the flag stays
			// false and the next onResume tries again.
			mIsCompletionCalled = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
