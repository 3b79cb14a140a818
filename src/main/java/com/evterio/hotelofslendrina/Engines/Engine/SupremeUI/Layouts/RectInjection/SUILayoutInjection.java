/*
 * Base type for the per-child layout settings that a parent layout reads when it places a rect.
 * Subclasses supply the padding getters, clone, getCls and applyPaddingToMyself, and the base
 * versions of these all throw. Each instance stores a string tag, and deserialize reads that tag
 * back from JSON to choose which concrete class Gson builds.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SUILayoutInjection implements Serializable {
    private SUIRect myRect;
    @Expose
    public String serializedSUILayoutInjectionType = null;
    public SUILayoutInjection(String injectionType) {
        serializedSUILayoutInjectionType = injectionType;
    }

    /**
     * Hook that does nothing here; subclasses may override it.
     */
    public void update() {}
    public Class getCls() {throw new RuntimeException("Override this method!");}
    public SUIRect getMyRect() {
        return myRect;
    }
    public void setMyRect(SUIRect rect) {this.myRect = rect;}
    @Override
    public SUILayoutInjection clone() {throw new RuntimeException("Override this method!");}
    /**
     * Callers pass a reusable UnitOutput and read the pixels from the value this returns.
     */
    public UnitOutput getLeftPadding(UnitOutput output) {throw new RuntimeException("Override this method!");}
    public UnitOutput getTopPadding(UnitOutput output) {throw new RuntimeException("Override this method!");}
    public UnitOutput getRightPadding(UnitOutput output) {throw new RuntimeException("Override this method!");}
    public UnitOutput getBottomPadding(UnitOutput output) {throw new RuntimeException("Override this method!");}
    public boolean applyPaddingToMyself() {throw new RuntimeException("Override this method!");}

    /**
     * Reads the tag with org.json first, then has Gson parse the same string again into the
     * matching class; for example, a tag of suilinearinjection yields a SUILinearInjection. If the
     * tag is missing, getString throws JSONException; an unknown tag is printed and null is
     * returned.
     */
    public static SUILayoutInjection deserialize(String json) throws JSONException {
        ClassExporter classExporter = Core.classExporter;
        Gson gson = ClassExporter.getBuilder();
        JSONObject object = new JSONObject(json);
        String className = object.getString("serializedSUILayoutInjectionType");
        if ("SUICoordinatorInjection".equalsIgnoreCase(className))
            return gson.fromJson(json, SUICoordinatorInjection.class);
        else if ("SUIConstraintInjection".equalsIgnoreCase(className))
            return gson.fromJson(json, SUIConstraintInjection.class);
        else if ("SUILinearInjection".equalsIgnoreCase(className))
            return gson.fromJson(json, SUILinearInjection.class);
        else
            System.out.println("Unknown SUILayoutInjection type " + className);
        return null;
    }
}
