package lct.vdispatch.appBase.commonDialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import bolts.Continuation;
import bolts.Task;

import lct.vdispatch.appBase.R;

/**
 * Progress dialog that runs executeAsync once, on its first resume, and hands the finished task
 * (also a cancelled or failed one) to onExecuteFinished on the main thread while resumed. A task
 * finishing while paused is kept and delivered on the next resume.
 */
public abstract class BaseAsyncDialogFragment extends DialogFragment {

    /**
     * Limits executeAsync to one run per fragment instance; later resumes only try delivery.
     */
    private boolean mIsExecuted;
    /**
     * Keeps onExecuteFinished to one call, as deliverResult runs both from the continuation and
     * from each resume.
     */
    private boolean mIsDelivered;
    private Task<Boolean> mFinishedTask;

    protected abstract Task<Boolean> executeAsync();

    protected void onExecuteFinished(Task<Boolean> task) {
    }

    protected Dialog createProgressDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.busy_please_wait));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back must not drop the dialog while the work runs, or its result would be lost.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createProgressDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsExecuted) {
            mIsExecuted = true;
            Task<Boolean> task;
            try {
                // A throw from executeAsync becomes a failed task, so onExecuteFinished still
                // runs.
                task = executeAsync();
            } catch (Exception e) {
                task = Task.forError(e);
            }
            // A null task is handled as a cancelled one.
            if (task == null)
                task = Task.cancelled();
            // continueWith runs for success, failure and cancel alike; the UI executor puts the
            // callback on the main thread.
            task.continueWith(new Continuation<Boolean, Void>() {
                @Override
                public Void then(Task<Boolean> finished) {
                    // Kept so a task finishing while paused is handed over on the next resume.
                    mFinishedTask = finished;
                    deliverResult();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            deliverResult();
        }
    }

    private void deliverResult() {
        // Ignored while paused or before the task ends; onResume calls again.
        if (mFinishedTask == null || mIsDelivered || !isResumed())
            return;
        mIsDelivered = true;
        onExecuteFinished(mFinishedTask);
        // A subclass that keeps the dialog (e.g. after a cancelled task) leaves it to the user.
        if (isAdded())
            setCancelable(true);
    }
}
