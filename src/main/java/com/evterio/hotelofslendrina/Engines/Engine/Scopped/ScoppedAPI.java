/*
 * Routes a listener through a permission check. When checkPermission passes, the listener is told
 * at once that it was granted. When requestPermission starts a request, the listener is queued;
 * otherwise it is told of failure.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Scopped;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ScoppedAPI {

    public static final int CODE = 111;

    /**
     * Listeners waiting on a pending request, guarded by synchronizing on the list itself.
     */
    private static final List<Listener> listeners = new ArrayList<>();

    public static void requirePermission(Listener listener) {
        if (checkPermission()) listener.onPermissionGranted();
        else if (requestPermission()) synchronized (listeners) { listeners.add(listener); }
        else listener.onPermissionFailed();
    }

    public static boolean checkPermission() {
        return false;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static boolean requestPermission() {
        return false;
    }

    public interface Listener {
        void onPermissionGranted();
        void onPermissionFailed();
    }

}
