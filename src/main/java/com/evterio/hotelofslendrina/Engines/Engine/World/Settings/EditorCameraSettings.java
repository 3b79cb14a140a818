/*
 * Serializable editor camera state with position, zoom, pitch and yaw, all exposed. The defaults
 * place the camera at a fresh Vector3 with zoom 7 and no rotation.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Settings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

public class EditorCameraSettings implements Serializable {
    @Expose public Vector3 cameraPos;
    @Expose public float cameraZoom;
    @Expose public float cameraPitch, cameraYaw;

    public EditorCameraSettings(){
        this.cameraPos = new Vector3();
        this.cameraZoom = 7F;
        this.cameraPitch = 0F;
        this.cameraYaw = 0F;
    }
}
