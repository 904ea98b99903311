/*
 * Boots the app's splash screen under Robolectric, with CompanyConfig pointed at a freshly started
 * DispatchServer. It advances the main looper until the splash starts another activity, then
 * builds that activity from the same intent and reports on it. show prints each non-empty text of
 * the visible views, which the recursive collectTexts walk gathers, and renders the window into a
 * PNG. The server address must be set before the splash is built, and the finally block stops the
 * server however the run ends.
 */
package lct.vdispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dispatch.DispatchServer;
import lct.vdispatch.appBase.CompanyConfig;
import lct.vdispatch.appBase.activities.splash.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) against the dispatch server stand-in, follows the
 * splash to the screen it opens, prints that screen's visible texts and writes a picture of it.
 * Not a test: run it with -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DispatchServer server = new DispatchServer();
        CompanyConfig.BASE_URL_COMPANY = server.start();
        System.out.println("Dispatch server stand-in at " + CompanyConfig.BASE_URL_COMPANY);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Intent next = null;
            // The loop runs at most 300 rounds. Each round sleeps 20 ms of real time so work on
            // other threads, such as network replies, can progress, then runs 50 ms of main-looper
            // time. That bounds the wait to about 6 s of wall clock and 15 s of app time.
            for (int i = 0; i < 300 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                // getNextStartedActivity consumes the recorded intent, so the loop stops at the
                // first start the splash makes.
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("The splash stayed open:");
                show(splash);
                return;
            }
            System.out.println("The splash loaded the settings and opened " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Building from the captured intent hands its extras to the new screen, as a real
            // start would; the class is loaded by the name in the intent's component.
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ", visible texts:" + texts);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Returning here skips the whole subtree, so the children of a hidden or gone group are
        // never listed, even visible ones.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too, so their labels and contents are listed; each
        // entry goes on its own line, indented two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
