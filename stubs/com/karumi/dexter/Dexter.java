// Stand-in for the Dexter permission library (com.karumi.dexter), which no registry here serves:
// one runtime permission asked through the platform calls. A granted permission is reported at
// once; otherwise the system request runs from a headless fragment on the activity, and the
// answer is reported by what checkSelfPermission says after the user has replied. Without an
// activity nothing can be asked, so the permission is reported as denied.
package com.karumi.dexter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class Dexter {
    private final Context context;
    private String permission;
    private PermissionListener listener;

    private Dexter(Context context) {
        this.context = context;
    }

    public static Dexter withContext(Context context) {
        return new Dexter(context);
    }

    public Dexter withPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public Dexter withListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        // Unlike Dexter, which opens its own activity so it can ask from any context, a context
        // that is not an activity is answered at once here: granted if already held, otherwise
        // denied.
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED || !(context instanceof Activity)) {
            report();
            return;
        }
        Activity activity = (Activity) context;
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            listener.onPermissionRationaleShouldBeShown(new PermissionRequest(), () -> request(activity));
        } else {
            request(activity);
        }
    }

    private void request(Activity activity) {
        RequestFragment fragment = new RequestFragment();
        fragment.dexter = this;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commit();
    }

    private void report() {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(new PermissionGrantedResponse());
        } else {
            listener.onPermissionDenied(new PermissionDeniedResponse());
        }
    }

    /**
     * Asks for the permission once it is attached and reports the answer. One recreated by the
     * system has lost its request and just removes itself.
     */
    public static class RequestFragment extends Fragment {
        Dexter dexter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (dexter == null) {
                getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                requestPermissions(new String[]{dexter.permission}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            dexter.report();
        }
    }
}
