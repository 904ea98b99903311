/*
 * Hides the soft keyboard by asking InputMethodManager to close input for a view's window;
 * makeHideKeyboardOnTouch wires that to touches across a whole view tree.
 */
package lct.vdispatch.appBase.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        hideKeyboard(view);
    }

    /**
     * Touching any view of the tree that is not an EditText hides the keyboard; the touch itself
     * is not consumed.
     */
    public static void makeHideKeyboardOnTouch(View view) {
        if (view == null)
            return;
        // EditTexts get no listener, so tapping a field still opens the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    return false;
                }
            });
        }
        // Recurses only into the children present now; views added later get no listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                makeHideKeyboardOnTouch(group.getChildAt(i));
        }
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
