// Stand-in for the SWR30 band's extension SDK (a device SDK, not available here): a control screen on the band; its images and modes go to the band's host app through the messenger it was made with (no band here, so to nobody).
package com.velnenor.smartwear.swr30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

public class Control {
    /** Message to the host app: show the bitmap in the "image" extra on the band. */
    public static final int MSG_SHOW_IMAGE = 1;
    /** Message to the host app: arg1 is the auto-stop mode (0 keeps the control running). */
    public static final int MSG_SET_AUTO_STOP_MODE = 2;

    private static final String TAG = "SWR30Control";

    private final Context mContext;
    private final String mControlInstanceId;
    private final Messenger mMessengerToHostApp;
    private int mAutoStopMode = 1;

    public Control(Context context, String controlInstanceId, Messenger messengerToHostApp) {
        mContext = context;
        mControlInstanceId = controlInstanceId;
        mMessengerToHostApp = messengerToHostApp;
    }

    public Context getContext() {
        return mContext;
    }

    public String getControlInstanceId() {
        return mControlInstanceId;
    }

    public int getAutoStopMode() {
        return mAutoStopMode;
    }

    /**
     * Draws the laid-out view into a bitmap the band can show. The band's display is portrait,
     * so a landscape view is turned a quarter turn to fit it.
     */
    protected Bitmap renderView(View view, boolean isPortrait) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        if (isPortrait) {
            return bitmap;
        }
        Bitmap turned = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Canvas turnedCanvas = new Canvas(turned);
        turnedCanvas.translate(height, 0);
        turnedCanvas.rotate(90);
        turnedCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return turned;
    }

    /** Sends the image to the band through its host app. */
    protected void showImage(Bitmap bitmap) {
        Message message = Message.obtain(null, MSG_SHOW_IMAGE);
        Bundle data = new Bundle();
        data.putString("controlInstanceId", mControlInstanceId);
        data.putParcelable("image", bitmap);
        message.setData(data);
        send(message);
    }

    /** 0 keeps the control running when the band would stop it; 1 lets the band stop it. */
    protected void setAutoStopMode(int mode) {
        mAutoStopMode = mode;
        Message message = Message.obtain(null, MSG_SET_AUTO_STOP_MODE, mode, 0);
        Bundle data = new Bundle();
        data.putString("controlInstanceId", mControlInstanceId);
        message.setData(data);
        send(message);
    }

    private void send(Message message) {
        if (mMessengerToHostApp == null) {
            Log.d(TAG, "No band host app to send message " + message.what + " to");
            return;
        }
        try {
            mMessengerToHostApp.send(message);
        } catch (RemoteException e) {
            Log.w(TAG, "The band host app is gone", e);
        }
    }

    public void onAdded() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRemoved() {
    }

    public void onBatteryStatus(boolean hostDeviceIsCharging, int batteryLevelInPercent) {
    }

    public void onError(int errorCode, String errorMessage) {
    }

    public void onKey(int action, long timeStamp) {
    }

    public void onSetAlarmResult(int resultCode) {
    }

    public void onTap(long timeStamp) {
    }
}
