/*
 * Deprecated serializable value of one shader parameter on a material, pairing a ShaderEntry.Type
 * with its code name, title and a single value. Each constructor sets type from the Java type of
 * the value it is given, leaving the other value fields null or 0. Only fields marked @Expose are
 * written when Gson is built to require that annotation, which leaves shaderEntry out of such
 * JSON.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

@Deprecated
public class ShaderEntryMaterial implements Serializable {

    /**
     * No constructor here sets this, so it stays null until assigned.
     */
    public ShaderEntry shaderEntry;

    @Expose
    public ShaderEntry.Type type;

    @Expose
    public String tittle;

    @Expose
    public String codeName;

    @Expose
    public String textureFile;

    @Expose
    public ColorINT color;

    @Expose
    public Vector2 vector2;

    @Expose
    public Vector3 vector3;

    @Expose
    public float floatValue;

    public ShaderEntryMaterial(String codeName,String tittle,String textureFile){
        this.codeName = codeName;
        this.tittle = tittle;
        this.textureFile = textureFile;
        this.type = ShaderEntry.Type.Texture;
    }

    public ShaderEntryMaterial(String codeName, String tittle, ColorINT color){
        this.codeName = codeName;
        this.tittle = tittle;
        this.color = color;
        this.type = ShaderEntry.Type.Color;
    }

    /**
     * With no stored color, each call returns a new default ColorINT without keeping it, so edits
     * to that object are lost unless passed back through setColor.
     */
    public ColorINT getColor() {
        if(color == null) {
            return new ColorINT();
        }
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    /**
     * The value is stored as vector2 and type becomes Vector2 despite the parameter name; the
     * Vector3 constructor below works the same way.
     */
    public ShaderEntryMaterial(String codeName,String tittle, Vector2 color){
        this.codeName = codeName;
        this.tittle = tittle;
        this.vector2 = color;
        this.type = ShaderEntry.Type.Vector2;
    }

    public Vector2 getVector2() {
        return vector2;
    }

    public void setVector2(Vector2 color) {
        this.vector2 = color;
    }

    public ShaderEntryMaterial(String codeName,String tittle,Vector3 color){
        this.codeName = codeName;
        this.tittle = tittle;
        this.vector3 = color;
        this.type = ShaderEntry.Type.Vector3;
    }

    public Vector3 getVector3() {
        return vector3;
    }

    public void setVector3(Vector3 color) {
        this.vector3 = color;
    }

    public ShaderEntryMaterial(String codeName,String tittle,float floatValue){
        this.codeName = codeName;
        this.tittle = tittle;
        this.floatValue = floatValue;
        this.type = ShaderEntry.Type.Float;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }

    public void destroyCache(){}

}
