package com.velnenor.trackidcommon.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * ThumbnailLoader load thumbnail files using Volley and also makes sure to
 * cancel the request if it's requested more than one time for the same
 * view if needed and also to clear requests and to release threads when
 * the UI is paused.
 */
public class ThumbnailLoader {

    // Handler for the thumbnail load commands
    private LoadThumbnailCommandHandler mCommandHandler;

    // UI handler
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    // Map containing the last LoadThumbnailCommand given for an view
    private final Map<ImageView, LoadThumbnailCommand> mCommandMap =
            new HashMap<ImageView, LoadThumbnailCommand>();

    /**
     * Start a handler thread and prepare for load commands if it's not already started and
     * {@link #onPause()} hasn't been called since the previous {@link #onResume()} call.
     * Otherwise, do nothing.
     */
    public void onResume() {
        // Repeated onResume calls reuse the running handler instead of starting a second thread.
        if (mCommandHandler == null) {
            mCommandHandler = new LoadThumbnailCommandHandler();
        }
    }

    /**
     * Stop requests for all views added via loadImage and release
     * the thread for the handler.
     */
    public void onPause() {
        cancelCommands();
        // This must follow onResume, since mCommandHandler is null otherwise. It runs after
        // cancelCommands, which still needs the handler.
        mCommandHandler.releaseHandler();
        mCommandHandler = null;
    }

    /**
     * Set the image to be shown in the ImageView
     * @param iv ImageView
     * @param url url to fetch the image from
     * @param defaultImageId resource id of the image to show by default while
     *        the image is being downloaded
     */
    public void loadImage(ImageView iv, String url, int defaultImageId) {
        // Before onResume or after onPause this does nothing, and the view keeps its current
        // image.
        if (mCommandHandler != null) {
            // Cancels any earlier command for this view so a reused view cannot receive a stale
            // image. A null URL also ends here, leaving the view with no pending load.
            setCommand(iv, null);

            if (!TextUtils.isEmpty(url)) {
                LoadThumbnailCommand command = new LoadThumbnailCommand(iv, url,
                        defaultImageId);
                mCommandHandler.startCommand(command);
                // The map keeps only the latest command per view. A null value means the view has
                // no active load.
                setCommand(iv, command);
            }
        }
    }

    /**
     * Load an image with an ImageListener
     * @param imageListener custom image listener
     * @param iv ImageView
     * @param url url to fetch the image from
     */
    public void loadImage(ImageLoader.ImageListener imageListener, ImageView iv, String url) {
        if (mCommandHandler != null) {
            setCommand(iv, null);

            if (!TextUtils.isEmpty(url)) {

                ThumbnailImageListener thumbNailListener = new ThumbnailImageListener(imageListener);
                LoadThumbnailCommand command = new LoadThumbnailCommand(thumbNailListener, iv, url);
                // The view must be set so the listener can drop this view's map entry once a
                // response arrives.
                thumbNailListener.setView(iv);
                mCommandHandler.startCommand(command);
                setCommand(iv, command);
            }
        }
    }

    /**
     * Store which command an image view is using
     */
    private void setCommand(ImageView iv, LoadThumbnailCommand command) {
        LoadThumbnailCommand oldCommand = mCommandMap.get(iv);
        if (oldCommand != null) {
            mCommandHandler.cancelCommand(oldCommand);
        }
        mCommandMap.put(iv, command);
    }

    /**
     * Cancel all requests created by the ThumbNailLoader
     */
    private void cancelCommands() {
        // Null entries stored by setCommand(iv, null) are skipped.
        for (LoadThumbnailCommand command : mCommandMap.values()) {
            if (command != null) {
                mCommandHandler.cancelCommand(command);
            }
        }
        // The map is emptied so the next onResume starts with no stale commands.
        mCommandMap.clear();
    }

    /**
     * Handler that dispatches load commands on a background handler thread.
     * The commands are queued as messages, allowing the cancellation of a
     * command if the UI is paused.
     */
    private static class LoadThumbnailCommandHandler implements Handler.Callback {

        private static final int EXECUTE_COMMAND = 1;
        private static final int RELEASE_HANDLER = 2;

        private final Handler mHandler;

        /**
         * Create a command handler and a handler thread to run as a background task.
         * Remember to call {@link #releaseHandler()} to stop the thread.
         */
        public LoadThumbnailCommandHandler() {
            final HandlerThread thread = new HandlerThread(
                    LoadThumbnailCommandHandler.class.getSimpleName());
            thread.start();
            mHandler = new Handler(thread.getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EXECUTE_COMMAND: {
                    if (msg.obj instanceof LoadThumbnailCommand) {
                        onExecuteCommand((LoadThumbnailCommand) msg.obj);
                        return true;
                    }
                }
                    break;
                case RELEASE_HANDLER: {
                    onReleaseHandler();
                    return true;
                }
            }
            // Unknown messages, or an EXECUTE_COMMAND without a command, are reported as
            // unhandled.
            return false;
        }

        /**
         * Start a task on the looper thread by supplying it with a LoadThumbnailCommand
         */
        public void startCommand(LoadThumbnailCommand command) {
            mHandler.obtainMessage(EXECUTE_COMMAND, command).sendToTarget();
        }

        /**
         * Cancel a pending image request and remove the command from the handler
         *
         * @param command command for cancelling an onging image request
         */
        public void cancelCommand(LoadThumbnailCommand command) {
            // This only removes the message while it is still queued. If it has already been
            // posted to the UI thread, the cancel flag below stops run() instead.
            mHandler.removeMessages(EXECUTE_COMMAND, command);
            if (command != null) {
                command.cancel();
            }
        }

        /**
         * Release the current handler by clearing all pending commands from the
         * queue and sending RELEASE_HANDLER
         */
        public void releaseHandler() {
            // Queued loads are dropped first so none execute before the release message. Quitting
            // the looper then discards anything still pending and ends the thread.
            mHandler.removeMessages(EXECUTE_COMMAND);
            mHandler.sendEmptyMessage(RELEASE_HANDLER);
        }

        /**
         * Run a thumbnail loading command
         */
        private void onExecuteCommand(LoadThumbnailCommand command) {
            command.execute();
        }

        /**
         * Stop the thread for the handler. Called at {@link #releaseHandler()}
         */
        private void onReleaseHandler() {
            mHandler.getLooper().quit();
        }
    }

    /**
     * LoadThumbnailCommand is responsible for a thumbnail for a image view
     * and keeping it associated when the running thread switches context
     */
    private class LoadThumbnailCommand implements Runnable {

        private final String mUrl;
        private final ImageView mImageView;
        private final int mDefaultImageResId;
        private ImageLoader.ImageListener mImageListener;
        private boolean mCanceled;
        private ImageLoader.ImageContainer mImageRequest;

        /**
         * Constructor
         */
        public LoadThumbnailCommand(ImageView imageView, String url, int defaultImageResId) {
            mImageView = imageView;
            mUrl = url;
            mDefaultImageResId = defaultImageResId;
        }

        /**
         * Constructor for giving your own imagelistener
         */
        public LoadThumbnailCommand(ImageLoader.ImageListener imageListener, ImageView imageView, String url) {
            this(imageView, url, 0);
            mImageListener = imageListener;
        }

        /**
         * Load the image if this command hasn't been cancelled
         */
        @Override
        public void run() {
            if (!isCanceled()) {
                final ImageLoader imageLoader = VolleyHelper.getMemCacheImageLoader();
                if (imageLoader != null) {

                    // The default listener is built only when no custom one was given. The custom
                    // path passes 0 as the default resource id, so it is unused there.
                    if (mImageListener == null ) {
                        mImageListener = ImageUtil.getDefaultsImageListenerWithTag(
                                mImageView, mDefaultImageResId);
                    }

                    // The container is kept so cancel() can stop the in-flight request.
                    mImageRequest = imageLoader.get(mUrl, mImageListener);
                }
            }
        }

        /**
         * Run this command on the UI thread
         */
        public void execute() {
            // The background thread only dequeues the command; the Volley request itself is
            // started on the main thread, which Volley's ImageLoader requires.
            mUiHandler.post(this);
        }

        /**
         * Cancel the current load request
         */
        public void cancel() {
            if (mImageRequest != null) {
                mImageRequest.cancelRequest();
            }
            // This is set even when no request was started yet, so a later run() does nothing.
            mCanceled = true;
        }

        /**
         * @return true, if cancel has been called on this command or the
         *         ThumbnailLoader has been stopped
         */
        private boolean isCanceled() {
            // Commands already posted to the UI thread before onPause skip loading, because
            // onPause nulls mCommandHandler before they run.
            return mCanceled || mCommandHandler == null;
        }
    }


    class ThumbnailImageListener implements ImageLoader.ImageListener {

        View view = null;
        ImageLoader.ImageListener imageListener = null;

        public ThumbnailImageListener(ImageLoader.ImageListener imageListener) {
            this.imageListener = imageListener;
        }

        public void setView(View v) {
            view = v;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageListener.onResponse(response, isImmediate);
            // Removes this view's entry after the wrapped listener has been notified, so the map
            // does not hold a finished command. An immediate placeholder keeps the entry.
            if (!isImmediate || response.getBitmap() != null) {
                mCommandMap.remove(view);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            imageListener.onErrorResponse(error);
            mCommandMap.remove(view);
        }
    }
}
