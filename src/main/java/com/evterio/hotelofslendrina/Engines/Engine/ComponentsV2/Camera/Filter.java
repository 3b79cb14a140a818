/*
 * Base type for camera post-processing filters. Each filter carries a serialisedType name, set by
 * its constructor, and that name is the only thing deserialize uses to pick the concrete subclass
 * when rebuilding a filter from JSON. The base preDraw and posDraw only record the camera they
 * were given; subclasses do their drawing after calling super. toJAVARuntime lazily builds a
 * CameraFilter wrapper and caches it, passing in whatever camera has been recorded by then.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera;

import JAVARuntime.CameraFilter;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Brightness;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.CBS;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Contrast;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Custom;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Flora;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Forest;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Happy;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.JavaFilter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.NightForest;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.RadialFlare;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Rose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Saturation;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Suspicious;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Vignette;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.VignetteAverse;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.Violeta;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter - A base class for our filters
 * */
public class Filter implements Serializable {
    /**
     * Written to JSON under the key "serialisedType". deserialize reads that key back with
     * org.json, so the name stored here must match one of its branches, ignoring case.
     */
    public @Expose
    String serialisedType = "";

    /**
     * Cache for toJAVARuntime. It is not exposed, so it is rebuilt on first use after
     * deserialization. The subclasses shown declare their own run field, which hides this one, so
     * each keeps a separate cache.
     */
    CameraFilter run;
    public @Expose InspectorEditor editor = new InspectorEditor();
    /**
     * Holds the camera from the most recent preDraw or posDraw call and stays null until one of
     * them runs. toJAVARuntime uses its value at the moment of the first call.
     */
    public Camera camera;

    public Filter(String serializedName) {
        // Subclasses pass their SERIALIZED_NAME here. That is how the type name reaches the JSON
        // that deserialize later inspects.
        this.serialisedType = serializedName;
    }

    /**
     * This will get used every frame during pre draw stage, use it to update your filter and update the FBO of the given camera
     * */
    public void preDraw(FrameBuffer cameraFBO, Camera camera) {
        // Recording the camera here is why overrides must call super first.
        this.camera = camera;
    }

    /**
     * This will get used every frame during pos draw stage, use it to update your filter and update the FBO of the given camera
     * */
    public void posDraw(FrameBuffer cameraFBO, Camera camera) {
        this.camera = camera;
    }

    /**
     * Things here are not managed automatically, you must manage your GL Resources :)
     * */
    public void onDestroy() {

    }

    /**
     * Default title. The filters shown override it to return their SERIALIZED_NAME.
     */
    public String getTittle() {
        return "Untitled";
    }

    public void setSerialisedType(String serialisedType) {
        this.serialisedType = serialisedType;
    }

    public void preSerialize() {

    }

    /**
     * Parses the text twice. org.json reads only the type name, then the Gson builder from
     * ClassExporter maps the full text onto the matching subclass. An unknown name prints a
     * message and returns null. Malformed JSON prints a stack trace and returns null.
     */
    public static Filter deserialize(String jsonRecover) {
        Gson builderUtils = ClassExporter.getBuilder();

        try {
            JSONObject jsonObject = new JSONObject(jsonRecover);
            // getString throws JSONException when the key is absent, so JSON without a type name
            // ends in the catch block and returns null.
            String serializedName = jsonObject.getString("serialisedType");

            // The comparison ignores case, so a stored "javafilter" or "JAVAFILTER" still selects
            // JavaFilter.
            if ("JavaFilter".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, JavaFilter.class);
            }
            else if ("Flora".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Flora.class);
            }
            else if ("Forest".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Forest.class);
            }
            else if ("Happy".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Happy.class);
            }
            else if ("NightForest".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, NightForest.class);
            }
            else if ("Pikmin".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Pikmin.class);
            }
            else if ("Rose".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Rose.class);
            }
            else if ("Suspicious".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Suspicious.class);
            }
            else if ("Vignette".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Vignette.class);
            }
            else if ("VignetteAverse".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, VignetteAverse.class);
            }
            else if ("Violeta".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Violeta.class);
            }
            else if ("Custom".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Custom.class);
            }
            else if (CBS.SERIALIZED_NAME.equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, CBS.class);
            }
            else if ("Saturation".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Saturation.class);
            }
            else if ("Contrast".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Contrast.class);
            }
            else if (Brightness.SERIALIZED_NAME.equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Brightness.class);
            }
            else if ("GaussianBlur".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, GaussianBlur.class);
            }
            else if (Bloom.SERIALIZED_NAME.equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, Bloom.class);
            }
            else if ("ChromaticAberration".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, ChromaticAberration.class);
            }
            else if (AdvancedVignette.SERIALIZED_NAME.equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, AdvancedVignette.class);
            }
            else if ("RadialFlare".equalsIgnoreCase(serializedName)) {
                return builderUtils.fromJson(jsonRecover, RadialFlare.class);
            }
            else {
                // Execution continues past the if chain and reaches the final return null.
                System.out.println("Unknown filter type " + serializedName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    public CameraFilter toJAVARuntime() {
        // The wrapper is created once. A camera recorded later by preDraw or posDraw does not
        // replace the one handed to the cached wrapper.
        if (run == null) {
            return run = new CameraFilter(this, camera);
        }

        return run;
    }
}
