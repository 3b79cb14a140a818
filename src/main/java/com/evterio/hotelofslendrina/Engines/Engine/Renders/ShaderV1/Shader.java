/*
 * Serializable shader description holding a name, vertex and fragment source, optional config text
 * and lists of texture, color and tilling entries. loadShader compiles both sources through OGLES
 * and links them into one program on its first call, then caches the handle and returns it on
 * later calls without reading the sources again. Once a program is loaded, TurnGarbage can drop
 * the source text.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV1;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import java.io.Serializable;
import java.util.ArrayList;

public class Shader implements Serializable {

    private String VertexCode;

    private String FragmentCode;

    private String Config;

    private String name;

    public boolean shaderLoadedInOGL;

    public int mProgram;

    public ArrayList<ShaderTexEntry> textures = new ArrayList<>();

    public ArrayList<ShaderTexEntry> colors = new ArrayList<ShaderTexEntry>();

    public ArrayList<ShaderTexEntry> tilling = new ArrayList<ShaderTexEntry>();


    public Shader(String name,String VertexCode,String FragmentCode,String Config) {
        this.name = name;
        this.VertexCode = VertexCode;
        this.FragmentCode = FragmentCode;
        this.Config = Config;
    }

    public String getVertexCode() {
        return VertexCode;
    }

    public String getFragmentCode() {
        return FragmentCode;
    }

    /**
     * A missing config reads as an empty string, so callers never get null from here.
     */
    public String getConfig() {
        if(Config == null){
            return "";
        }else{
            return Config;
        }
    }

    public String getName() {
        return name;
    }

    private static final long serialVersionUID = 1L;

    public void TurnGarbage(){
        VertexCode = null;
        FragmentCode = null;
        Config = null;
    }

    public int loadShader() {

        // A cached program returns at once, so repeated calls create no new GL objects.
        if(shaderLoadedInOGL) {
            return mProgram;
        }else {

            int mVertexShader = OGLES.loadVertexShader(getVertexCode());
            int mFragmentShader = OGLES.loadFragmentShader(getFragmentCode());

            int mProgram = OGLES.glCreateProgram();
            OGLES.glAttachShader(mProgram, mVertexShader);
            OGLES.glAttachShader(mProgram, mFragmentShader);
            OGLES.glLinkProgram(mProgram);

            // The flag is set only after linking, together with the handle it guards.
            this.mProgram = mProgram;
            this.shaderLoadedInOGL = true;

            return mProgram;
        }

    }
}
