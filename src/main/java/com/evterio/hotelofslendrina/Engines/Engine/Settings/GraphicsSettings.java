/*
 * Holds the renderer choice and the UI render-resolution rules, and turns them into image width,
 * height, ratio and a render percentage from Screen's current size. Percentage mode uses the
 * screen size with a 2-pixel floor and reports uiRenderPercentage. FixedResolution caps the
 * configured width and height at the screen. FreeAspectResolution fixes one side to
 * uiFreeResolutionPixels and derives the other from the screen's aspect ratio.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;

public class GraphicsSettings implements Serializable {

    public enum Renderer { Lite, Advanced, Unselected }

    public enum ResolutionMode {
        Percentage,
        FixedResolution,
        FreeAspectResolution
    }

    public enum FreeAspectResolutionSide {
        Width,
        Height
    }

    // Basic Graphics Settings
    @Expose
    public Renderer renderer = Renderer.Unselected;

    // UI
    @Expose
    public int uiRenderPercentage = 50;

    @Expose
    public ResolutionMode uiResolutionMode = ResolutionMode.FreeAspectResolution;

    @Expose
    public FreeAspectResolutionSide uiFreeAspectResolutionSide = FreeAspectResolutionSide.Height;

    /**
     * Used only in FixedResolution mode, where each is capped at the matching screen dimension.
     */
    @Expose
    public int uiFixedResolutionPixelsWidth = 1280;

    @Expose
    public int uiFixedResolutionPixelsHeight = 720;

    /**
     * Length of the side picked by uiFreeAspectResolutionSide; the other side follows the screen's
     * aspect ratio, and this side is not capped at the screen.
     */
    @Expose
    public int uiFreeResolutionPixels = 720;

    // Inspector Editors
    @Expose
    public InspectorEditor uiResolutionEditor = new InspectorEditor();

    public Renderer getRenderer() {
        return renderer;
    }

    public float getImageRatio() {
        // Float division, so a configured width or height of 0 yields Infinity or NaN rather than
        // an exception.
        return (float) getImageWidth() / (float) getImageHeight();
    }

    /**
     * Only Percentage mode uses uiRenderPercentage, passed to Mathf.clampMin with ceil(2/width) or
     * ceil(2/height), whichever is larger; other modes return 100. With a 1280-wide screen, 2/1280
     * rounds up to 1, so that bound is 1.
     */
    public int determineImageResolutionPercentage() {
        switch (uiResolutionMode) {
            case Percentage:
                int cameraPercentage = uiRenderPercentage;
                int minPercentage = (int) Mathf.max(Mathf.ceil(2f / (float) getImageWidth()), Mathf.ceil(2f / (float) getImageHeight()));
                return Mathf.clampMin(minPercentage, cameraPercentage);
            case FixedResolution:
            case FreeAspectResolution:
                return 100;
            default: throw new RuntimeException();
        }
    }

    public int getImageWidth() {
        switch (uiResolutionMode) {
            case Percentage:
                return Mathf.clampMin(2, Screen.getWidth());
            case FixedResolution:
                return (int) Mathf.clampMax(uiFixedResolutionPixelsWidth, Screen.getWidth());
            case FreeAspectResolution:
                switch (uiFreeAspectResolutionSide) {
                    case Width: return uiFreeResolutionPixels;
                    // Width follows the height ratio: on a 1920x1080 screen with 720 free pixels,
                    // the factor is 720/1080 and width is 1280, then floored at 2 and capped at
                    // the screen width. getImageHeight returns the pixels directly in this case,
                    // so the two methods do not call each other endlessly.
                    case Height:
                        int heigth = Mathf.clampMin(2, Screen.getHeight());
                        float mValue = ((float) getImageHeight()) / ((float) heigth);
                        int width = (int) (((float) Screen.getWidth()) * mValue);
                        width = Mathf.clampMin(2, width);
                        return (int) Mathf.clampMax(width, Screen.getWidth());
                }
        }
        // Every current mode and side returns above; Java needs a return or throw here because the
        // switches have no default.
        throw new RuntimeException();
    }

    public int getImageHeight() {
        switch (uiResolutionMode) {
            case Percentage:
                return Mathf.clampMin(2, Screen.getHeight());
            case FixedResolution:
                return (int) Mathf.clampMax(uiFixedResolutionPixelsHeight, Screen.getHeight());
            case FreeAspectResolution:
                switch (uiFreeAspectResolutionSide) {
                    // Mirror of the width case with the sides swapped: 1280 free pixels on a
                    // 1920x1080 screen give a factor of 1280/1920 and a height of 720.
                    case Width:
                        int width = Mathf.clampMin(2, Screen.getWidth());
                        float mValue = ((float) getImageWidth()) / ((float) width);
                        int heigth = (int) (((float) Screen.getHeight()) * mValue);
                        heigth = Mathf.clampMin(2, heigth);
                        return (int) Mathf.clampMax(heigth, Screen.getHeight());
                    case Height: return uiFreeResolutionPixels;
                }
        }
        throw new RuntimeException();
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }
}
