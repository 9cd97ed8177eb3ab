/*
 * Runs a subclass's run() on the main thread and hands its result back to whichever thread called
 * await, waiting at most a given time.
 */
package com.valvonex.sdk.task;

import android.os.Handler;
import android.os.Looper;

import com.valvonex.sdk.util.Vlog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Work that must run on the main thread, started from any thread.
 */
public abstract class UiTask<T> {

    private static final String LOG_TAG = "UiTask";

    private final String name;

    public UiTask(String name) {
        this.name = name;
    }

    protected abstract T run();

    /**
     * Runs {@link #run()} on the main thread and waits for its result, or returns the fallback
     * when it has not finished within the timeout.
     */
    public T await(long timeoutMillis, T fallback) {
        FutureTask<T> task = new FutureTask<>(this::run);
        // On the main thread the task runs inline, because posting it and then blocking in get()
        // would stall the very looper that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
        try {
            // A timeout, an interruption or an exception thrown by run() all end in the catch with
            // the fallback. A posted task is not cancelled there, so it may still run later and
            // its result is dropped.
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Vlog.w(LOG_TAG, name + " did not complete: " + e);
            return fallback;
        }
    }
}
