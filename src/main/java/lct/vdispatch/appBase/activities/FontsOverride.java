package lct.vdispatch.appBase.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default typefaces (e.g. "MONOSPACE") process-wide.
 */
public class FontsOverride {

    /**
     * Failures (missing asset, a runtime that forbids writing the static field) are only logged.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // setAccessible lifts the access check on the Typeface field, and the null target in
            // set() is what writes a static field.
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Throwable e) {
            Log.w("FontsOverride", "Cannot replace Typeface." + staticTypefaceFieldName, e);
        }
    }
}
