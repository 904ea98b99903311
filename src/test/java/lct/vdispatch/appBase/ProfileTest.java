/*
 * Checks the profile screen in two ways: a changed name saved on the server and shown in the
 * booking drawer's header, and a gallery image uploaded as the avatar. The second test pauses the
 * screen while the upload is still running. It polls the upload fragment's private mHasResult flag
 * by reflection until the answer has arrived, then resumes the screen and expects the avatar shown
 * and the progress dialog gone. The uploaded bytes are compared with the file that was picked.
 */
package lct.vdispatch.appBase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import lct.vdispatch.appBase.activities.bookCab.BookCabActivity;
import lct.vdispatch.appBase.activities.profile.ProfileScreenActivity;
import lct.vdispatch.appBase.activities.profile.UploadAvatarFragmentDialog;
import lct.vdispatch.appBase.busServices.UserService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen saves a new name and uploads a picked image as the avatar. */
public class ProfileTest extends AppTestBase {

    @Test
    public void aSavedNameReachesTheServerAndTheDrawerHeader() throws Exception {
        long userId = signIn("2125550101").id;
        setLocation(LAT, LON);
        ActivityController<BookCabActivity> booking = Robolectric.buildActivity(BookCabActivity.class).setup();
        NavigationView drawer = booking.get().findViewById(R.id.nav_view);
        // Tapping the drawer header opens the profile screen.
        drawer.getHeaderView(0).performClick();
        ProfileScreenActivity profile = next(booking.get(), ProfileScreenActivity.class);
        // The booking screen is paused, as it would be under the profile screen, so the header
        // check below depends on its resume.
        booking.pause();
        ((EditText) profile.findViewById(R.id.etName)).setText("Ann Lee");
        profile.findViewById(R.id.btnSave).performClick();
        // The save finishes asynchronously, and the success toast signals that it is done.
        waitFor(() -> app.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ann Lee", server.getUser(userId).get("name").getAsString());
        // Resuming the booking screen has to bring the new name into the drawer header.
        booking.resume();
        assertEquals("Ann Lee", ((TextView) drawer.getHeaderView(0).findViewById(R.id.name_edt_txt)).getText().toString());
    }

    /** The answer arrives while the user is away from the screen; the upload completes on return. */
    @Test
    public void aPickedImageIsUploadedAndShown() throws Exception {
        signIn("2125550101");
        ActivityController<ProfileScreenActivity> screen = Robolectric.buildActivity(ProfileScreenActivity.class).setup();
        ProfileScreenActivity profile = screen.get();
        profile.findViewById(R.id.imgAvatar).performClick();
        // Tapping the avatar asks for any image through a content picker.
        Intent pickImage = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickImage.getAction());
        assertEquals("image/*", pickImage.getType());
        File image = new File(app.getCacheDir(), "red.png");
        // An 8x8 image is filled red pixel by pixel. i % 8 gives the column and i / 8 the row, so
        // i = 9 paints (1,1).
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++)
            red.setRGB(i % 8, i / 8, 0xFF0000);
        ImageIO.write(red, "png", image);
        // The picker's answer is delivered by hand as a file Uri.
        shadowOf(profile).receiveResult(pickImage, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Pending fragment transactions are run so that the upload dialog fragment and its
        // progress dialog exist.
        profile.getSupportFragmentManager().executePendingTransactions();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.busy_uploading), shadowOf(dialog).getMessage());

        // Pausing before the answer arrives tests the case where the screen is in the background.
        screen.pause();
        Fragment upload = profile.getSupportFragmentManager().findFragmentByTag("upload_avatar");
        // mHasResult is private, so it is read by reflection.
        Field hasResult = UploadAvatarFragmentDialog.class.getDeclaredField("mHasResult");
        hasResult.setAccessible(true);
        waitFor(() -> {
            try {
                return hasResult.getBoolean(upload);
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked exception, so it is wrapped in an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        screen.resume();
        ImageView avatar = profile.findViewById(R.id.imgAvatar);
        // The centre pixel (4,4) has to be red once the uploaded avatar is shown.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4) == Color.RED);
        assertFalse(dialog.isShowing());
        byte[] uploaded = server.getAvatar(UserService.getInstance().getCurrentUser().avatar);
        // The server holds exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(image.toPath()), uploaded);
    }
}
