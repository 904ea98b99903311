// Stand-in for Google Play services (play-services-tasks): an already finished task, as the
// sign-in and SMS retriever stand-ins return; no callbacks or threading.
package com.google.android.gms.tasks;

/** A finished result: either a value or an exception. */
public class Task<T> {
    private final T mResult;
    private final Exception mException;

    private Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }

    public T getResult() {
        if (mException != null) throw new IllegalStateException(mException);
        return mResult;
    }

    /** Throws the failure when it is an X, else as getResult() does. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
        return getResult();
    }
}
