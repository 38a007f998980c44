package com.velnenor.trackid.extension.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velnenor.smartwear.swr30.Control;

/**
 * Extension control class.
 */
public abstract class ControlManaged extends Control {

    /**
     * Invalid ID to be used when the ID need to be initialized.
     */
    protected static final int INVALID_ID = -1;

    /**
     * Intent object used to form the current control.
     */
    private final Intent mIntent;
    /**
     * Object for Control management
     */
    protected final ControlManager mControlManager;
    /**
     * Root layout of control.
     */
    private FrameLayout mRootLayout;

    /**
     * Layout parent of the displayed layout.
     */
    private ViewGroup mLayoutHolder;

    /**
     * Displayed layout
     */
    private View mLayout;
    /**
     * Flag for layout.
     */
    private boolean mIsPortrait;

    /**
     * Handler to execute runnables in the main thread's message queue.
     */
    protected final Handler mHandler;

    /**
     * Constructor.
     *
     * @param context              The context.
     * @param controlInstanceId    The ID of this control
     * @param messageToHostAppImpl The messenger
     * @param controlManager       The manager.
     * @param intent               The intent object used to form this control.
     */
    public ControlManaged(final Context context, final String controlInstanceId,
                          final Messenger messageToHostAppImpl, ControlManager controlManager,
                          Intent intent) {
        super(context, controlInstanceId, messageToHostAppImpl);
        mIntent = intent;
        mControlManager = controlManager;
        // Bound to the main looper, so posted runnables run on the main thread whichever thread
        // creates the control.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the Intent object used to form this control.
     *
     * @return Intent object used to form this control.
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Handle the broadcasts received by the parent ControlManager
     *
     * @param intent The intent representing the broadcast
     * @see ControlManager
     */
    public void handleBroadcast(Intent intent) {
    }

    /**
     * Sends layout to device.
     */
    protected void sendLayout() {
        if (mLayout != null) {
            // Nothing is sent until setContentView has run. The layout is rendered to a bitmap for
            // the chosen orientation and sent as an image.
            Bitmap screenBitmap = renderView(mLayout, mIsPortrait);
            showImage(screenBitmap);
        }
    }

    /**
     * Sets the content view of this control. It generates a Framelayout of the received layoutId
     * received
     *
     * @param layoutId    The layoutId of the content view.
     * @param isPortrait  Portrait view flag.
     */
    protected void setContentView(int layoutId, boolean isPortrait) {
        int width;
        int height;

        this.mIsPortrait = isPortrait;
        // Portrait puts the shortest side across. For a display of 32 by 128 pixels, portrait
        // gives 32 wide and 128 high, and landscape gives 128 wide and 32 high.
        width = (isPortrait) ? mControlManager.getDisplayShortest()
                : mControlManager.getDisplayLongest();
        height = (isPortrait) ? mControlManager.getDisplayLongest()
                : mControlManager.getDisplayShortest();

        mRootLayout = new FrameLayout(getContext());
        mRootLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // OR-ing EXACTLY with a pixel size builds an exact MeasureSpec. The size must fit in the
        // spec's size bits.
        mRootLayout.measure(View.MeasureSpec.EXACTLY | width, View.MeasureSpec.EXACTLY | height);
        mRootLayout.layout(0, 0, width, height);

        mLayoutHolder = new RelativeLayout(mRootLayout.getContext());
        mLayoutHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // With a non-null root, inflate attaches the inflated views to mLayoutHolder and returns
        // that holder, so mLayout is the RelativeLayout itself.
        mLayout = LayoutInflater.from(getContext()).inflate(layoutId, mLayoutHolder);
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mLayout.layout(0, 0, width, height);

        mRootLayout.addView(mLayoutHolder);
    }

    /**
     * Finds the view by Id in the layout.
     *
     * @param id Id of view to be find.
     * @return The found view.
     */
    public View findViewById(int id) {
        View view = null;
        if (mLayout != null) {
            // Returns null before setContentView has run, or when the id is not in the layout.
            view = mLayout.findViewById(id);
        }
        return view;
    }

    /**
     * Starts the control described by the intent, or resends the current layout if it is null.
     */
    public void startAnotherControl(Intent intent) {
        // A null intent redraws this control instead of switching to another one.
        if (intent == null) {
            sendLayout();
        } else {
            // If the new control is created, the manager stops and removes this one before
            // starting it.
            mControlManager.startControl(intent);
        }
    }
}
