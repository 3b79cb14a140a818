/*
 * Deprecated version 1 camera settings. It inherits the screen rectangle from Render and is read
 * by Gson. upgrade maps them onto a new Camera, converting the version 1 projection enum into the
 * camera's own enum.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;

import java.io.Serializable;

@Deprecated
public class V1LoaderCamera extends Render implements Serializable {
    @Expose
    public float fov;
    @Expose
    public int renderPercentage;
    @Expose
    public boolean showGizmo;
    @Expose
    public Projection projection;
    @Expose
    public float ortho_diameter;
    /**
     * Default render distance and near distance apply to entries saved without these fields.
     */
    @Expose
    public float renderDistance=500f;
    @Expose
    public float minimalDistance=0.5f;
    @Expose
    public int layer=1;
    //dynamic resolution

    @Expose
    public boolean dynamicResolution=true;
    @Expose
    public int targetFPS = 30;
    @Expose
    public int minResolution = 50;
    @Expose
    public int maxResolution = 100;
    @Expose
    public float drUpdateDelay=1;
    @Expose
    public int incrementLimit=5;

    public enum Projection {
        Perspective,
        Orthographic,
    }

    @Deprecated
    public V1LoaderCamera() {

    }
    public Camera upgrade(){
        // Only Orthographic maps across explicitly; a Perspective value or a missing projection
        // both become Perspective.
        Camera.Projection projection = Camera.Projection.Perspective;
        if(this.projection==Projection.Orthographic) projection = Camera.Projection.Orthographic;
        // Passes only some of the saved settings, in the constructor's positional order; the
        // dynamic resolution fields are not carried over.
        return new Camera(renderDistance,
                fov,
                minimalDistance,
                renderPercentage,
                layer,
                projection,
                ortho_diameter,
                showGizmo,
                rect_width,rect_height,rect_desloc_x,
                rect_desloc_y,
                showInScreen);
    }
}
