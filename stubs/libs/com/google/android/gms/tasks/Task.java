// Stand-in for Play services (no Play services app here) tasks: an already finished value or
// exception.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;
    private final Exception mException;

    private Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }

    public static <T> Task<T> forException(Exception exception) { return new Task<>(null, exception); }

    public boolean isSuccessful() { return mException == null; }

    public Exception getException() { return mException; }

    /** Throws the failure when it is an X, else an IllegalStateException. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
        // The Play services Task throws RuntimeExecutionException here instead.
        if (mException != null) throw new IllegalStateException(mException);
        return mResult;
    }
}
