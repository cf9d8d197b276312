// Stand-in for Google Play services' Task: the result of work done on the main looper, handed to
// the success or failure listeners added before or after it ends.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T> {

    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception failure;

    /** Runs the work on a later pass of the main looper; it succeeds with what the work returns, else fails with what it throws. */
    public static <T> Task<T> onMainThread(final Callable<T> work) {
        final Task<T> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.result = work.call();
                } catch (Exception e) {
                    task.failure = e;
                }
                task.complete = true;
                task.deliver();
            }
        });
        return task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        deliver();
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        deliver();
        return this;
    }

    private void deliver() {
        if (!complete) {
            return;
        }
        if (failure == null) {
            for (OnSuccessListener<? super T> listener : successListeners) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(failure);
            }
        }
        successListeners.clear();
        failureListeners.clear();
    }
}
