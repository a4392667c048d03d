package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.internal.ml;
import com.google.android.gms.internal.my;
import com.google.android.gms.internal.tp;
import com.google.android.gms.internal.xf;

/**
 * Gives you the ability to control and check the state of the video in your app.
 */
@tp
public final class VideoController {

    /**
     * Guards the internal controller and the callbacks.
     */
    private final Object a = new Object();

    private ml b;
    private VideoLifecycleCallbacks c;

    public ml a() {
        synchronized (a) {
            return b;
        }
    }

    /**
     * Set the {@code VideoLifecycleCallbacks} for events in the video lifecycle.
     *
     * @param callbacks {@code VideoLifecycleCallbacks}.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        // Null callbacks are rejected before the lock is taken.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(callbacks, "VideoLifecycleCallbacks may not be null.");

        synchronized (a) {
            c = callbacks;
            // If we have an internal controller then we need to set it on our wrapper.
            // If not, then we'll do this once we're given one.
            if (b != null) {
                try {
                    // A fresh my wrapper is made on every call, including each time a controller
                    // is replaced.
                    b.a(new my(callbacks));
                } catch (RemoteException e) {
                    xf.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    /**
     * Setting a controller re-sends stored callbacks to it; the nested call takes the same lock
     * again, which is allowed because Java locks are reentrant.
     */
    public void a(ml controller) {
        synchronized (a) {
            b = controller;

            // Pass previously set callbacks on to the new controller.
            if (c != null) {
                setVideoLifecycleCallbacks(c);
            }
        }
    }
}
