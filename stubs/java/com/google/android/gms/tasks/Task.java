/*
 * Stand-in for Play services' Task, the result of an asynchronous call (the members the app
 * calls). The stand-ins that return one complete it; listeners run on the main thread, as Play
 * services runs them.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    /** Completes the task with a result, or with an exception when result is null. */
    public void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            this.complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) {
            post(listener);
        }
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    private void post(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
