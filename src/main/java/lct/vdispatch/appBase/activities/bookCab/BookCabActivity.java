/*
 * Hosts the main booking screen, with BookCabFragment inside a navigation drawer. The drawer
 * header shows the current user's name, email and avatar, and its menu leads to history, payment,
 * support, sharing and rating. On creation it adds the fragment, lets TrackingTripNavigator resume
 * an earlier trip, checks for Play services and asks for fine location permission. On each resume
 * it registers for push notifications and returns to SplashScreen if there is no current user. It
 * opens LocationNotFoundActivity when location is unavailable or the permission is denied. Back
 * presses close the drawer, pop fragments, or exit only on a second press within 2 seconds.
 */
package lct.vdispatch.appBase.activities.bookCab;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.FontsOverride;
import lct.vdispatch.appBase.activities.core.BaseActivity;
import lct.vdispatch.appBase.activities.feedback.FeedbackActivity;
import lct.vdispatch.appBase.activities.history.HistoryScreenActivity;
import lct.vdispatch.appBase.activities.locationNotFound.LocationNotFoundActivity;
import lct.vdispatch.appBase.activities.payments.SelectPaymentMethodActivity;
import lct.vdispatch.appBase.activities.profile.ProfileScreenActivity;
import lct.vdispatch.appBase.activities.splash.SplashScreen;
import lct.vdispatch.appBase.activities.trackingTrip.TrackingTripNavigator;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.PlexussUtils;
import lct.vdispatch.appBase.busServices.plexsuss.models.UserResponse;
import lct.vdispatch.appBase.gcm.GcmHelper;
import lct.vdispatch.appBase.utils.LocationManagerUtils;
import lct.vdispatch.appBase.utils.Utils;

public class BookCabActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used for both permission requests. The result handler checks the permission names, not this
     * code.
     */
    private static final int REQUEST_PERMISSION_FIND_LOCATION = 1001;
    /**
     * Passed to Utils.checkPlayServicesWithUi as its request code.
     */
    private static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9000;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private CircleImageView mImgAvatar;
    /**
     * True only during the 2-second window after the first back press. A second press in that
     * window finishes the activity.
     */
    private boolean mWillFinishOnBackPress;
    private TextView mTvName;
    private TextView mTvEmail;
    private ProgressBar mPgbAvatarImage;
    private TextView mTvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cab);

        // The regular face is used for the toolbar title, the light face for the email and the
        // bold face for the name.
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular_0.ttf");
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light_0.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold_2.ttf");
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans-Regular_0.ttf");

        NavigationView navigationView = findViewById(R.id.nav_view);
        // The name, email and avatar views live in this inflated header, so they are looked up on
        // the header rather than on the activity.
        View header = navigationView.inflateHeaderView(R.layout.book_cab_header_navigation_drawer);

        mPgbAvatarImage = findViewById(R.id.progressBarAvatarImage);
        mTvToolbarTitle = findViewById(R.id.title_txt);
        mTvName = header.findViewById(R.id.name_edt_txt);
        mTvEmail = header.findViewById(R.id.email_edt_txt);
        mImgAvatar = header.findViewById(R.id.avatar_image);

        mTvName.setTypeface(typefaceBold);
        mTvEmail.setTypeface(typefaceLight);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Both overrides only call super.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        // The drawer indicator is turned off, so the toolbar shows menu_icon instead, and the
        // click listener below opens the drawer by hand.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.drawable.menu_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        mTvToolbarTitle.setTypeface(typefaceRegular);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an earlier trip must be resumed, a tap on the header does nothing and the
                // drawer stays open.
                if (TrackingTripNavigator.getInstance().isResumePreviousTripNeeded(BookCabActivity.this)) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ProfileScreenActivity.class);
                BookCabActivity.this.startActivity(intent);
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
        updateUserInfoToViews();

        //Adding the fragment
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added only when content_frame is empty. After the activity is recreated,
        // the restored fragment is kept rather than a second one being added.
        Fragment fragment = manager.findFragmentById(R.id.content_frame);
        if (fragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            fragment = new BookCabFragment();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }

        // Runs after the fragment transaction has been committed, so the booking fragment is
        // already queued when any earlier trip is resumed.
        TrackingTripNavigator.getInstance().resumePreviousTrip(this);

        Utils.checkPlayServicesWithUi(this, REQUEST_PLAY_SERVICES_RESOLUTION);

        // Ask for permission ACCESS_FINE_LOCATION so we can find the current location in BookCabFragment
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_FIND_LOCATION);
        }
    }

    private void updateUserInfoToViews() {
        // Returns early if the views are not yet bound or no user is logged in, leaving the header
        // as it is.
        if (mTvName == null)
            return;
        UserResponse userModel = UserService.getInstance().getCurrentUser();
        if (userModel == null)
            return;
        mTvName.setText(userModel.name);
        mTvEmail.setText(userModel.email);
        // The avatar URL is built from the user's avatar field and the current settings. If it is
        // empty, the pending Glide load is cleared first so it cannot overwrite the default icon.
        String avatarUrl = PlexussUtils.getPassengerAvatarUrl(userModel.avatar, UserService.getInstance().getSettings());
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this)
                    .load(avatarUrl)
                    .into(mImgAvatar);
        } else {
            Glide.with(this).clear(mImgAvatar);
            mImgAvatar.setImageResource(R.drawable.icon);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Asks only when both are true: no last known location and no fine location permission.
        if (LocationManagerUtils.getInstance().getLastLocation() == null
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_FIND_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once.
        GcmHelper.getInstance().registerPushNotification(this);

        // If UserModel is null, b/c it's not persistent.
        if (UserService.getInstance().getCurrentUser() == null) {
            // In principle, we shouldn't arrive here b/c SplashScreen is the first one to be opened
            // and it will open LoginActivity if currentUser is null.
            // But here is just one more precaution.
            finish();
            startActivity(new Intent(this, SplashScreen.class));
            return;
        }

        // Reads the current user again on each resume, so changes made on other screens appear
        // when the user returns here.
        updateUserInfoToViews();

        // Show location not found dialog
        if (LocationManagerUtils.getInstance().getLastLocation() == null) {
            if (!Utils.isLocationServiceEnabled(this)) {
                startActivity(new Intent(this, LocationNotFoundActivity.class));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /**
         * Handle the case when user denies some required permissions
         * Force user to active those permissions again by opening the LocationNotFoundActivity
         * if needed.
         */
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            // grantResults is indexed in step with permissions. An empty result array runs no loop
            // passes, and a denied permission other than fine location is ignored.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                switch (perm) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        startActivity(new Intent(this, LocationNotFoundActivity.class));
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Checks run in priority order. An open drawer is closed first. Fragments are popped only
        // when more than one back stack entry exists, so with one entry the exit logic runs
        // instead.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else if (mWillFinishOnBackPress) {
            finish();
        } else {
            mWillFinishOnBackPress = true;
            Toast.makeText(this, R.string.double_back_to_exit, Toast.LENGTH_SHORT).show();
            // A Handler built with no arguments posts to the current thread's looper. After 2000
            // ms it ends the exit window, so a later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mWillFinishOnBackPress = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // Set to false only for Share, which leaves the drawer open while the chooser shows.
        boolean bDoClose = true;

        //Check to see which item was being clicked and perform appropriate action
        int id = menuItem.getItemId();
        if (id == R.id.History) {
            startActivity(new Intent(this, HistoryScreenActivity.class));
        } else if (id == R.id.Payment) {
            // When the settings disable card payments, a not-available toast replaces the payment
            // method screen.
            if (UserService.getInstance().getSettings().cc_disabled) {
                Toast.makeText(getApplicationContext(), R.string.not_available, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = SelectPaymentMethodActivity.createIntent(this, false);
                startActivity(intent);
            }
        } else if (id == R.id.Promotion) {
            Toast.makeText(getApplicationContext(), R.string.not_available, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.Support) {
            startActivity(FeedbackActivity.createIntent(this, null));
        } else if (id == R.id.Share) {
            // The drawer stays open while the share chooser is shown
            bDoClose = false;
            String subject = getString(R.string.share_subject);
            String body = getString(R.string.share_body);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // Each extra is added only if its string resource is non-empty. The body is a format
            // string filled with the app name and a store listing address built from the package
            // name.
            if (!android.text.TextUtils.isEmpty(subject))
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            if (!android.text.TextUtils.isEmpty(body))
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(body,
                        getString(R.string.app_Name),
                        "https://play.google.com/store/apps/details?id=" + getPackageName()));

            startActivity(Intent.createChooser(sharingIntent, null));
        } else if (id == R.id.Rate) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // Tries the market scheme first. If no installed app handles it, the resulting
                // ActivityNotFoundException falls through to the web listing for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        if (bDoClose)
            mDrawerLayout.closeDrawer(GravityCompat.START);

        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }
}
