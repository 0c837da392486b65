/* Stand-in for Play services' Task: an already finished result, a failure or a cancel; listeners hear of it on the main thread. */
package com.google.android.gms.tasks;

import com.account.stub.SignInStub;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final boolean canceled;

    private Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <T> Task<T> forResult(T result) { return new Task<>(result, null, false); }

    public static <T> Task<T> forException(Exception e) { return new Task<>(null, e, false); }

    public static <T> Task<T> forCanceled() { return new Task<>(null, null, true); }

    public boolean isSuccessful() { return exception == null && !canceled; }

    public boolean isCanceled() { return canceled; }

    public T getResult() { return result; }

    public Exception getException() { return exception; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        SignInStub.later(() -> listener.onComplete(this));
        return this;
    }
}
