// Stand-in for the Play services Tasks API's Task: the result of an asynchronous call.
// Here a Task either holds its result from the start, or is completed once, when the first
// listener arrives with an Activity to use as context (see completeWith). Listeners are always
// called later on the main looper, never from inside addOnCompleteListener.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class Task<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean done;
    private T result;

    /** A task that is already complete with the given result. */
    protected Task(T result) {
        this.result = result;
        this.done = true;
    }

    /** A task that completes when the first listener is added; subclasses override completeWith. */
    protected Task() {
    }

    /** Computes the result, with the listener's activity as context. Called at most once. */
    protected T completeWith(Activity activity) {
        return null;
    }

    public synchronized boolean isSuccessful() {
        return done;
    }

    public synchronized T getResult() {
        if (!done) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }

    /**
     * Completes the task if needed, then posts the listener call to the main looper. The listener
     * is bound to the activity: it is dropped if the activity is destroyed before the call runs.
     */
    public Task<T> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!done) {
                result = completeWith(activity);
                done = true;
            }
        }
        mainHandler.post(() -> {
            // The Tasks API removes an activity-scoped listener in onStop; here it is dropped only
            // once destroyed.
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }
}
