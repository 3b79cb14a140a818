/*
 * Describes one shader parameter: its type, the name used in shader code, a display name and a
 * default value. Each typed constructor sets type from the Java type of the default it takes, so a
 * Texture entry has only defaultTexture while the other defaults stay null or 0; the two-string
 * constructor makes a Notetext entry that carries names only. isSendOnShadowMap returns false for
 * every entry, and setSendOnShadowMap stores nothing but returns the same entry for chaining.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class ShaderEntry {

    public Type type;

    public String codeName;

    public String name;

    public String defaultTexture = null;
    public ColorINT defaultColor = null;
    public Vector2 defaultVector2 = null;
    public Vector3 defaultVector3 = null;
    public float defaultFloat = 0;

    /**
     * The name argument goes to codeName and tittle goes to name; every constructor keeps this
     * mapping.
     */
    public ShaderEntry(Type type,String name,String tittle){
        this.type = type;
        this.codeName = name;
        this.name = tittle;
    }

    public ShaderEntry(Type type, String name, String tittle, String defaultTexture, ColorINT defaultColor, Vector2 defaultVector2, Vector3 defaultVector3, float defaultFloat){
        this.type = type;
        this.codeName = name;
        this.name = tittle;
        this.defaultTexture = defaultTexture;
        this.defaultColor = defaultColor;
        this.defaultVector2 = defaultVector2;
        this.defaultVector3 = defaultVector3;
        this.defaultFloat = defaultFloat;
    }

    public ShaderEntry(String name, String tittle){
        this.codeName = name;
        this.type = Type.Notetext;
        this.name = tittle;
    }

    public ShaderEntry(String name, String tittle, String defaultTexture){
        this.codeName = name;
        this.name = tittle;
        this.defaultTexture = defaultTexture;
        this.type = Type.Texture;
    }
    public ShaderEntry(String name, String tittle, ColorINT defaultColor){
        this.codeName = name;
        this.name = tittle;
        this.defaultColor = defaultColor;
        this.type = Type.Color;
    }
    public ShaderEntry(String name, String tittle, Vector2 defaultVector2){
        this.codeName = name;
        this.name = tittle;
        this.defaultVector2 = defaultVector2;
        this.type = Type.Vector2;
    }
    public ShaderEntry(String name, String tittle, Vector3 defaultVector3){
        this.codeName = name;
        this.name = tittle;
        this.defaultVector3 = defaultVector3;
        this.type = Type.Vector3;
    }
    /**
     * An int default such as 1 also lands here, widened to 1.0f.
     */
    public ShaderEntry(String name, String tittle, float defaultFloat){
        this.codeName = name;
        this.name = tittle;
        this.defaultFloat = defaultFloat;
        this.type = Type.Float;
    }

    public boolean isSendOnShadowMap(){
        return false;
    }

    public ShaderEntry setSendOnShadowMap(boolean value){
        return this;
    }

    /**
     * The copy shares the default ColorINT and vector objects with the original, so changing one
     * of them in place changes both.
     */
    @Override
    public ShaderEntry clone(){
        return new ShaderEntry(type,codeName,name,defaultTexture,defaultColor,defaultVector2,defaultVector3,defaultFloat);
    }

    public enum Type{
        Texture,
        Color,
        Vector2,
        Vector3,
        Notetext,
        Float,
    }

}
