/*
 * Lets the signed-in user edit their name, email and phone and change the avatar. onCreate closes
 * at once when no user is stored; otherwise showUser fills the fields from the stored UserResponse
 * and runs again after each successful save or upload. Saving builds a ProfileUpdateRequestModel
 * and hands it to UpdateProfileDialogFragment, which answers through the Listener methods.
 * Choosing an avatar goes through the system picker: onActivityResult copies the picked content to
 * a cache file, and UploadAvatarFragmentDialog uploads it.
 */
package lct.vdispatch.appBase.activities.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lct.vdispatch.appBase.CompanyConfig;
import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexussUtils;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.utils.Country;
import lct.vdispatch.appBase.utils.DialogUtils;
import lct.vdispatch.appBase.utils.KeyboardUtils;

/**
 * Shows the signed-in user's avatar, name, email and phone; saves changes through
 * UpdateProfileDialogFragment and uploads a picked image as the avatar.
 */
public class ProfileScreenActivity extends BaseActivity
        implements UpdateProfileDialogFragment.Listener, UploadAvatarFragmentDialog.Listener {

    /**
     * Marks the image picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;

    private CircleImageView mImgAvatar;
    private EditText mEtName;
    private EditText mEtEmail;
    private TextView mTvDialCode;
    private EditText mEtPhone;

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserResponse user = UserService.getInstance().getCurrentUser();
        // Returns before setContentView, so none of the view fields are set.
        if (user == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_profile_screen);
        mImgAvatar = findViewById(R.id.imgAvatar);
        mEtName = findViewById(R.id.etName);
        mEtEmail = findViewById(R.id.etEmail);
        mTvDialCode = findViewById(R.id.tvDialCode);
        mEtPhone = findViewById(R.id.etPhone);

        showUser(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, cancelled picks and results without a content Uri are ignored with
        // no message.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;

        // The copy runs on the main thread before the upload dialog is shown.
        File imageFile = copyToCacheFile(data.getData());
        if (imageFile == null) {
            DialogUtils.showErrorUnknown(this);
            return;
        }
        UploadAvatarFragmentDialog.createAndShow(this, "upload_avatar",
                UserService.getInstance().getCurrentPrincipal(this), imageFile);
    }

    //endregion

    //region Event Handlers

    public void imgAvatar_Clicked(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends every field; the server decides whether the phone changed and needs verifying.
     */
    public void btnSave_Clicked(View v) {
        UserResponse user = UserService.getInstance().getCurrentUser();
        // If there is no stored user, the tap does nothing.
        if (user == null)
            return;
        KeyboardUtils.hideKeyboard(this);

        ProfileUpdateRequestModel request = new ProfileUpdateRequestModel();
        request.init(this);
        request.name = mEtName.getText().toString().trim();
        request.email = mEtEmail.getText().toString().trim();
        // Only the national number can be edited on this screen; the dial and region codes are the
        // stored user's, or the default country's.
        Country country = getCountry(user);
        request.phone_dial_code = country.getDialCode();
        request.phone_region_code = country.getCode();
        request.phone_national = mEtPhone.getText().toString().trim();

        // The dialog fragment gets the request, the principal and the busy text, and answers
        // through the Listener methods below.
        UpdateProfileDialogFragment.create(this, getString(R.string.busy_saving),
                UserService.getInstance().getCurrentPrincipal(this), request)
                .show(getSupportFragmentManager(), "update_profile");
    }

    //endregion

    //region Listeners

    @Override
    public void onUpdateProfileSuccess(UpdateProfileDialogFragment dlg, ProfileUpdateResponseModel responseModel, Intent intentVerification) {
        // A new phone number is confirmed on the verification screen, which then opens booking.
        if (intentVerification != null) {
            startActivity(intentVerification);
            finish();
            return;
        }
        // Fills the fields again from the stored user.
        showUser(UserService.getInstance().getCurrentUser());
        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateProfileFailedAuthentication(UpdateProfileDialogFragment dlg, ProfileUpdateResponseModel responseModel) {
        // The dialog has already shown the error.
    }

    @Override
    public void onUploadAvatarSuccess(UploadAvatarFragmentDialog dlg) {
        showUser(UserService.getInstance().getCurrentUser());
    }

    @Override
    public void onUploadAvatarFailedUnauthorized(UploadAvatarFragmentDialog dlg) {
        // An unauthorized upload shows only the generic error.
        DialogUtils.showErrorUnknown(this);
    }

    //endregion

    //region Helpers

    private void showUser(UserResponse user) {
        if (user == null)
            return;
        mEtName.setText(user.name);
        mEtEmail.setText(user.email);
        mTvDialCode.setText(getCountry(user).getDialCode());
        mEtPhone.setText(user.phone_national);

        // An empty URL means there is no avatar to show, so the default icon is used.
        String avatarUrl = PlexussUtils.getPassengerAvatarUrl(user.avatar, UserService.getInstance().getSettings());
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).into(mImgAvatar);
        } else {
            // clear cancels any load still pending for this view, so it cannot replace the default
            // icon afterwards.
            Glide.with(this).clear(mImgAvatar);
            mImgAvatar.setImageResource(R.drawable.icon);
        }
    }

    /**
     * The user's phone country, or the company's default one for a user without a phone.
     */
    private static Country getCountry(UserResponse user) {
        Country country = CompanyConfig.getDefaultCountry();
        // The stored codes replace the default ones only when a dial code is present; the region
        // code is then copied as it is, even if empty.
        if (!TextUtils.isEmpty(user.phone_dial_code)) {
            country.setDialCode(user.phone_dial_code);
            country.setCode(user.phone_region_code);
        }
        return country;
    }

    /**
     * The upload needs a file, so the picked content is copied into the cache folder first.
     * Returns null when it cannot be read.
     */
    private File copyToCacheFile(Uri uri) {
        // The file name is fixed, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "avatar_upload.jpg");
        // try-with-resources closes both streams; the output file is created or truncated before
        // it is known whether the input can be read.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream is treated like a read failure.
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read reports no more bytes.
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
            return file;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    //endregion
}
