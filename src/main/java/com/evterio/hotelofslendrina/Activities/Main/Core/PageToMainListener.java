package com.evterio.hotelofslendrina.Activities.Main.Core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLSurfaceView;

/**
 * @hide
 * Diese Klasse ist nur für die Kommunikation zwischen der Main und ihren Pages.
 * */
public interface PageToMainListener {
    /**
     * Pages reach Main's page state, the Android context and the assets only through these calls,
     * never through Main itself.
     */
    Main.CurrentPage getCurrentPage();
    Context getContext();
    Activity getActivity();
    String getPackageName();

    AssetManager getAssets();

    OGLSurfaceView getSurfaceView();


    /**
     * Only the left, right and bottom panels have open flags, while all four sides, top included,
     * can be measured.
     */
    boolean isLeftOpen();
    boolean isRightOpen();
    boolean isBottomOpen();
    /**
     * In px.
     * */
    int measureLeftPanels();
    /**
     * In px.
     * */
    int measureTopPanels();
    /**
     * In px.
     * */
    int measureRightPanels();
    /**
     * In px.
     * */
    int measureBottomPanels();

    void onSwapProject();

    /**
     * Führt ein Runnable auf dem UI-Thread aus.
     * */
    void runOnUIThread(Runnable runnable);

    /**
     * Sagt einen ob der aktuelle Thread der UI-Thread ist.
     * */
    boolean isUIThread();
}
