/* Stand-in for Play services' Task: an already finished result or a failure; listeners hear of it on the main thread. */
package com.google.android.gms.tasks;

import com.account.stub.SignInStub;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }

    public static <T> Task<T> forException(Exception e) { return new Task<>(null, e); }

    public boolean isSuccessful() { return exception == null; }

    public T getResult() { return result; }

    public Exception getException() { return exception; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        SignInStub.later(() -> listener.onComplete(this));
        return this;
    }
}
