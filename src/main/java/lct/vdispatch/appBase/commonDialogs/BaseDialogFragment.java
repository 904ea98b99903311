/*
 * Lets subclasses supply their dialog by overriding createDialog instead of onCreateDialog;
 * without an override, the stock DialogFragment dialog is used.
 */
package lct.vdispatch.appBase.commonDialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment whose dialog comes from createDialog.
 */
public class BaseDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    protected Dialog createDialog(Bundle savedInstanceState) {
        // A direct super call, so it does not recurse through onCreateDialog.
        return super.onCreateDialog(savedInstanceState);
    }
}
