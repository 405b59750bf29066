package com.obrevio.tools;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, for the camera screens that turn their buttons: message 0 goes to
 * the handler each time the rotation changes. Also drops taps that come too fast.
 */
public class tool extends OrientationEventListener {
    private static long lastClickTime = -500;
    private final Handler handler;
    /** The rotation as a Surface.ROTATION_ value, 0..3. */
    private int rotation;

    public tool(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // the device turned clockwise by n quarters shows the screen turned back by n
        int turned = (4 - (orientation + 45) / 90 % 4) % 4;
        if (turned != rotation) {
            rotation = turned;
            handler.sendEmptyMessage(0);
        }
    }

    public int getRotation() {
        return rotation;
    }

    /** True for a tap that comes within half a second after the last one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClickTime && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
