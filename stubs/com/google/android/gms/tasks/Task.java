/* Stand-in for the Google Play services class Task: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.tasks;

/** An already-completed task: either a result or a failure. */
public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with the given result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <T> Task<T> forFailure(Exception exception) {
        if (exception == null) {
            throw new IllegalArgumentException("exception is null");
        }
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failure is thrown wrapped in a RuntimeException. */
    public T getResult() {
        if (exception != null) {
            // The library throws RuntimeExecutionException here; this stub throws a plain
            // RuntimeException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failure of the given type is thrown as is, any other wrapped in a RuntimeException. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception != null) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
