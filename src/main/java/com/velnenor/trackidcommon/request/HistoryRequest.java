package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.trackidcommon.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * One unit of history work run by a {@link RequestQueue}: {@link #execute()} does the work on the
 * queue's worker thread, {@link #onPostExecute(boolean)} sets the outcome, and the registered
 * listeners are then told on the main thread.
 */
public abstract class HistoryRequest implements Runnable {

    private static final String TAG = "HistoryRequest";

    /**
     * Where a request is: queued, running, or done with success or failure.
     */
    public enum RequestState {
        PENDING,
        RUNNING,
        SUCCESS,
        FAILED
    }

    /**
     * Told on the main thread when a request has finished (and, for a request that reports as it
     * goes, each time it publishes a result).
     */
    public interface RequestListener {
        void onRequestFinished(HistoryRequest request);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final List<RequestListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile RequestState mState = RequestState.PENDING;
    private volatile Object mResult;

    protected HistoryRequest(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Adds a listener for the outcome; null is ignored.
     */
    public void registerCallerListener(RequestListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public RequestState getState() {
        return mState;
    }

    public Object getResultObject() {
        return mResult;
    }

    protected void setResult(Object result) {
        mResult = result;
    }

    /**
     * Does the request's work on the worker thread.
     *
     * @return true on success
     */
    protected abstract boolean execute();

    /**
     * Called on the worker thread after {@link #execute()}: sets the state and tells the
     * listeners. Subclasses set their result before calling through.
     */
    protected void onPostExecute(boolean aSuccess) {
        mState = aSuccess ? RequestState.SUCCESS : RequestState.FAILED;
        notifyListeners();
    }

    /**
     * Hands a result to the listeners while the request is still running, and waits until they
     * have seen it, so the next result can't overwrite it first.
     */
    protected void publishResult(Object result) {
        setResult(result);
        final CountDownLatch delivered = new CountDownLatch(1);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callListeners();
                } finally {
                    delivered.countDown();
                }
            }
        });
        try {
            delivered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the request: execute, then onPostExecute. An exception thrown by the work counts as a
     * failure.
     */
    @Override
    public final void run() {
        mState = RequestState.RUNNING;
        boolean success;
        try {
            success = execute();
        } catch (RuntimeException e) {
            Log.e(TAG, getClass().getSimpleName() + " failed: " + e);
            success = false;
        }
        onPostExecute(success);
    }

    private void notifyListeners() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callListeners();
            }
        });
    }

    private void callListeners() {
        for (RequestListener listener : mListeners) {
            listener.onRequestFinished(this);
        }
    }
}
