/*
 * Holds the fixed registry of inspector entries for the JAVARuntime types, which getClasses hands
 * out. Each entry comes from the type's static inspectorController, called once while this class
 * is initialized.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ClassInspector;

import JAVARuntime.AnimationFile;
import JAVARuntime.Color;
import JAVARuntime.Component;
import JAVARuntime.Curve;
import JAVARuntime.FloatSlider;
import JAVARuntime.FontFile;
import JAVARuntime.FragmentGLSLFile;
import JAVARuntime.IntSlider;
import JAVARuntime.Map2;
import JAVARuntime.MaterialFile;
import JAVARuntime.ObjectFile;
import JAVARuntime.OutPFile;
import JAVARuntime.Point2;
import JAVARuntime.Point3;
import JAVARuntime.ProjectFile;
import JAVARuntime.PropertiesButton;
import JAVARuntime.SoundFile;
import JAVARuntime.SpatialObject;
import JAVARuntime.Texture;
import JAVARuntime.TextureFile;
import JAVARuntime.Vector2;
import JAVARuntime.Vector3;
import JAVARuntime.VertexFile;
import JAVARuntime.VertexGLSLFile;
import JAVARuntime.WorldFile;

public class ClassInspectorDic {

    /**
     * There are twenty-five entries, and supporting another type means adding its
     * inspectorController call here. Because the array is filled during class initialization, an
     * exception from any inspectorController surfaces as an initialization error of
     * ClassInspectorDic.
     */
    private static ClassInspectorEntry[] classes = {
            JAVARuntime.Color.inspectorController(),
            OutPFile.inspectorController(),
            Vector3.inspectorController(),
            Vector2.inspectorController(),
            FloatSlider.inspectorController(),
            IntSlider.inspectorController(),
            Texture.inspectorController(),
            Map2.inspectorController(),
            SpatialObject.inspectorController(),
            Component.inspectorController(),
            Point3.inspectorController(),
            Point2.inspectorController(),
            PropertiesButton.inspectorController(),
            VertexGLSLFile.inspectorController(),
            FragmentGLSLFile.inspectorController(),
            ObjectFile.inspectorController(),
            MaterialFile.inspectorController(),
            WorldFile.inspectorController(),
            SoundFile.inspectorController(),
            TextureFile.inspectorController(),
            VertexFile.inspectorController(),
            FontFile.inspectorController(),
            Curve.inspectorController(),
            ProjectFile.inspectorController(),
            AnimationFile.inspectorController()
    };

    /**
     * This returns the shared array itself, so writing to a slot changes the registry for every
     * caller.
     */
    public static ClassInspectorEntry[] getClasses() {
        return classes;
    }


}
