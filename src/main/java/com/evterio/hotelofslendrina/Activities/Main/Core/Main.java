/*
 * Every accessor reads pageToMainListener once and uses it when set. When it is null, each falls
 * back on plain Android: the application from ActivityThread for the context, that context's
 * assets, and the main Looper for UI work. toast builds on runOnUiThread and getContext, so it
 * works from any thread, before or after a page is set.
 */
package com.evterio.hotelofslendrina.Activities.Main.Core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Static access to the page that is showing (the player sets pageToMainListener in its onCreate):
 * its context, assets and UI thread.
 */
public class Main {

    /**
     * Null until a page sets it; every reader copies it into a local first.
     */
    public static PageToMainListener pageToMainListener;

    public enum CurrentPage {
        InGame,
        OutOfApp
    }

    /**
     * The showing page's context. Before any page is set (the player's start screens) it is the
     * application itself.
     */
    public static Context getContext(){
        // Copied into a local so a concurrent change to the field can't swap it between the null
        // check and the call.
        PageToMainListener listener = pageToMainListener;
        if(listener != null){
            Context context = listener.getContext();
            if(context != null){
                return context;
            }
        }
        // Also reached when a listener exists but returns a null context.
        return getApplication();
    }

    public static AssetManager getAssets(){
        PageToMainListener listener = pageToMainListener;
        if(listener != null){
            // With a listener set, its assets are returned as they are, even null; the context
            // fallback applies only without one.
            return listener.getAssets();
        }
        Context context = getContext();
        return context != null ? context.getAssets() : null;
    }

    /**
     * Runs at once when called on the UI thread, otherwise it is posted there.
     */
    public static void runOnUiThread(Runnable runnable){
        PageToMainListener listener = pageToMainListener;
        if(listener != null){
            listener.runOnUIThread(runnable);
            return;
        }
        // Equal loopers mean the caller already is on the main thread.
        if(Looper.myLooper() == Looper.getMainLooper()){
            runnable.run();
        }else{
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void toast(String text){
        toast(text, false);
    }

    /**
     * Can be called from any thread; the toast is shown on the UI thread.
     */
    public static void toast(final String text, final boolean longDuration){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context is looked up when the runnable runs, not when toast is called.
                Context context = getContext();
                if(context != null){
                    Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The running application, asked of the framework's ActivityThread.
     */
    private static Context getApplication(){
        try {
            // Any failure here, such as a missing class or method or an invocation error, ends in
            // null after a stack trace.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
