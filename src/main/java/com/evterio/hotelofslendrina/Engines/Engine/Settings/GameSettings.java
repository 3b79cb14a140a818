/*
 * Bundles the serializable settings groups for Java, physics, tags and graphics into one object.
 * Each of the four groups has a getter that recreates it when the field is null, so code should
 * use the getters rather than the public fields. update replaces an Unselected renderer with
 * Advanced. onDeserialize passes on to the physics settings' own onDeserialize.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Settings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.TagSystem.TagSystem;

import java.io.Serializable;

public class GameSettings implements Serializable {

    @Expose
    private JavaSettings javaSettings = new JavaSettings();

    @Expose
    public PhysicsSettings physicsSettings = new PhysicsSettings();

    @Expose
    public TagSystem tagSystem = new TagSystem();

    @Expose
    public GraphicsSettings graphicsSettings = new GraphicsSettings();

    public void requestSave() {

    }

    public void update() {
        // Only Unselected is changed; a Lite or Advanced choice is left as it is.
        if (getGraphicsSettings().renderer == GraphicsSettings.Renderer.Unselected) getGraphicsSettings().renderer = GraphicsSettings.Renderer.Advanced;
    }

    public void onDeserialize() {
        getPhysicsSettings().onDeserialize();
    }

    public JavaSettings getJavaSettings() {
        if (javaSettings == null) javaSettings = new JavaSettings();
        return javaSettings;
    }


    public PhysicsSettings getPhysicsSettings() {
        if (physicsSettings == null) physicsSettings = new PhysicsSettings();
        return physicsSettings;
    }

    public TagSystem getTagSystem() {
        if (tagSystem == null) tagSystem = new TagSystem();
        return tagSystem;
    }

    public GraphicsSettings getGraphicsSettings() {
        if (graphicsSettings == null) graphicsSettings = new GraphicsSettings();
        return graphicsSettings;
    }
}
