/*
 * Runs a loaded game full-screen. onCreate hides the action bar and navigation and calls
 * RendererConfigs.coreStart, and it exits the process when no project name is loaded. It then
 * installs a Main.pageToMainListener that describes a bare player, calls
 * Core.jCompiler.onStartProject and starts an OGLRenderer on the surface view. Touch, joystick,
 * key and back input go to Input or the engine, and a layout listener mirrors soft-keyboard
 * visibility into Input.keyboardOpenFront. onPause and onResume switch currentPage and notify
 * every non-null entry of the static listener list.
 */
package com.evterio.hotelofslendrina.Activities.CompiledPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evterio.hotelofslendrina.Activities.Main.Activities.OnPageChangeListener;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Activities.Main.Core.PageToMainListener;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLSurfaceView;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.RendererConfigs;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.R;

import java.util.LinkedList;
import java.util.List;

public class CompiledPlayer extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and outlives any one activity; all access
     * synchronizes on the list itself, including the loops in onPause and onResume, so adds and
     * removes wait while listeners are being called.
     */
    public static List<OnPageChangeListener> onPageChangeListenerList =new LinkedList<>();
    /**
     * Null is rejected with a NullPointerException; duplicates are kept, so a listener added twice
     * is notified twice per page change.
     */
    public static void addPageChangeListener(OnPageChangeListener onPageChangeListener){
        if(onPageChangeListener==null){
            throw new NullPointerException("Listener can't be null");
        }
        synchronized (onPageChangeListenerList){
            onPageChangeListenerList.add(onPageChangeListener);
        }
    }
    /**
     * LinkedList.remove(Object) drops only the first entry that equals the argument, so one of two
     * duplicate registrations survives a single call.
     */
    public static void removePageChangeListener(OnPageChangeListener onPageChangeListener){
        if(onPageChangeListener==null){
            throw new NullPointerException("Listener can't be null");
        }
        synchronized (onPageChangeListenerList){
            onPageChangeListenerList.remove(onPageChangeListener);
        }
    }
    /**
     * Returned by the listener's getCurrentPage; it is OutOfApp after onPause and InGame after
     * onResume.
     */
    private Main.CurrentPage currentPage= Main.CurrentPage.InGame;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the loaded project's name in Core.lostContextWithProject and empties the bundle,
        // so no view state is carried over.
        Core.lostContextWithProject = ProjectController.getLoadedProjectName();
        outState.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Instead of restoring state, the activity finishes itself, calls Core.lostContext and
        // launches a new CompiledPlayer with CLEAR_TOP and SINGLE_TOP.
        Intent intent = new Intent(this,CompiledPlayer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.finish();
        Core.lostContext(this);
        startActivity(intent);
    }

    View contentView;
    /**
     * Key name sent to Input when the system back button is pressed.
     */
    private static final String key = "android_back";

    private OGLSurfaceView gLView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each window tweak has its own try block, so a failure in one still lets the others and
        // the rest of onCreate run.
        try {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null){
                actionBar.setHomeButtonEnabled(false); //disable back button
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }catch (Exception | Error error){
            error.printStackTrace();
        }
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }catch (Exception | Error error){
            error.printStackTrace();
        }
        try {
            // FLAG_LAYOUT_NO_LIMITS is only applied on API 28 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }catch (Exception error){
            error.printStackTrace();
        }
        RendererConfigs.coreStart(this);
        setContentView(R.layout.activity_compiled_player);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch (Exception error){
            error.printStackTrace();
        }
        // An empty project name leaves nothing to play: Finish ends the process, and the return
        // skips the remaining setup.
        if(ProjectController.getLoadedProjectName().equals("")){
            Finish();
            return;
        }
        act = this;
        uiLayout = (ConstraintLayout)findViewById(R.id.uilayout);
        activity = this;
        packageName =getPackageName();

        // Every panel measures 0 and every side panel reports closed, so nothing is reserved
        // around the game surface.
        Main.pageToMainListener = new PageToMainListener() {
            @Override
            public int measureTopPanels() {
                return 0;
            }

            @Override
            public int measureBottomPanels() {
                return 0;
            }

            @Override
            public int measureLeftPanels() {
                return 0;
            }

            @Override
            public int measureRightPanels() {
                return 0;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public OGLSurfaceView getSurfaceView() {
                return gLView;
            }

            @Override
            public boolean isLeftOpen() {
                return false;
            }

            @Override
            public boolean isRightOpen() {
                return false;
            }

            @Override
            public boolean isBottomOpen() {
                return false;
            }

            @Override
            public Main.CurrentPage getCurrentPage() {
                return currentPage;
            }

            @Override
            public void onSwapProject() {

            }

            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public boolean isUIThread() {
                try {
                    // Any exception during the thread check makes this return false.
                    if(Looper.getMainLooper().getThread()== JAVARuntime.Thread.currentThread()){
                        return true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void runOnUIThread(Runnable runnable) {
                // On the UI thread the runnable runs at once; from other threads it is posted
                // through runOnUiThread.
                if(isUIThread()){
                    runnable.run();
                    return;
                }
                activity.runOnUiThread(runnable);
            }

            @Override
            public AssetManager getAssets() {
                return getContext().getAssets();
            }
        };
        // gLView is still null here, so getSurfaceView returns null to anything that calls it
        // during onStartProject.
        Core.jCompiler.onStartProject(activity);
        gLView =findViewById(R.id.myGLSurfaceView);
        gLView.startRenderer(activity,new OGLRenderer(activity, OGLRenderer.Type.Normal));
        contentView = findViewById(R.id.contentView);
        // These need gLView and contentView, so they run only after both are looked up.
        workOrientation();
        workCenter();
        keyboard();
    }
    private void workCenter(){
        gLView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch goes to Input and is consumed by returning true, so the view does no
                // default handling of it.
                Input.onTouch(event);
                return true;
            }
        });
    }
    private Activity activity ;
    private String packageName;
    private void keyboard(){
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;


                // Example: a root height of 2000 and r.bottom of 1200 give 800, which is above
                // 300, so the keyboard counts as open; an r.bottom of 1900 gives 100, which counts
                // as closed.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (!Input.keyboardOpenFront.get()) {
                        // The flag is written only when the state changes, not on every layout
                        // pass.
                        Input.keyboardOpenFront.set(true);
                    }
                }
                else {
                    // keyboard is closed
                    if (Input.keyboardOpenFront.get()) {
                        Input.keyboardOpenFront.set(false);
                    }
                }
            }
        });
    }
    private ConstraintLayout uiLayout;
    private void workOrientation() {
        // Any value other than portrait, including square or undefined, maps to Landscape; the
        // orientation is read only once, in onCreate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Screen.orientation = Screen.Orientation.Portrait;
        } else {
            Screen.orientation = Screen.Orientation.Landscape;
        }
    }
    public Activity act;
    public void Finish(){
        // Ends the whole process, not just this activity.
        System.exit(0);
    }
    @Override
    public void onBackPressed() {
        // Back never finishes the activity: the engine gets a press of the "android_back" key, and
        // the release is posted through Engine.postOnEngine, so the game sees a press followed by
        // a release.
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                Input.setKey(key, true, false, false);
                Engine.postOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        Input.setKey(key, false, false, false);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are called while the list lock is held, so a listener that adds or removes
        // itself on another thread blocks until the loop ends.
        currentPage= Main.CurrentPage.OutOfApp;
        synchronized (onPageChangeListenerList){
            for (OnPageChangeListener onPageChangeListener : onPageChangeListenerList) {
                if(onPageChangeListener!=null){
                    onPageChangeListener.onChangePage(Main.CurrentPage.OutOfApp);
                }
            }
        }
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only MOVE events whose source includes every SOURCE_JOYSTICK bit go to the gamepad; they
        // are consumed even when handleAxis fails, and a NullPointerException from it is dropped
        // silently.
        if (((event.getSource() & InputDevice.SOURCE_JOYSTICK)==InputDevice.SOURCE_JOYSTICK) &&
                event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                Input.gamePad.handleAxis(event);
            }catch (NullPointerException ignore){ }
            catch (Exception | Error e){
                e.printStackTrace();
            }
            //Always be sure to return true
            return true;
        }

        return super.onGenericMotionEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The gamepad sees the key first and consumes it when it returns true; on an exception
            // the event falls through to the default handling.
            if(Input.gamePad.handleKeyEvent(event,true)){
                return true;
            }
        }catch (Exception e){

            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // Same as onKeyDown, with false marking a release.
            if(Input.gamePad.handleKeyEvent(event,false)){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Activity dispatch calls onKeyDown and onKeyUp from super.dispatchKeyEvent, so a key
            // consumed by Input.onKeyEvent never reaches the gamepad handlers.
            if(Input.onKeyEvent(event)){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause, reporting InGame to each listener.
        currentPage= Main.CurrentPage.InGame;
        synchronized (onPageChangeListenerList){
            for (OnPageChangeListener onPageChangeListener : onPageChangeListenerList) {
                if(onPageChangeListener!=null){
                    onPageChangeListener.onChangePage(Main.CurrentPage.InGame);
                }
            }
        }
    }
}
