/*
 * Holds the vertex and fragment source for a shadow-map program and compiles and links it on the
 * first getProgram call. Later calls return the cached program handle. The shader handles live
 * only as locals and are not stored.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

public class ShadowMapShader {

    private String vertexCode;
    private String fragmentCode;

    public String getVertexCode() {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public String getFragmentCode() {
        return fragmentCode;
    }

    public void setFragmentCode(String fragmentCode) {
        this.fragmentCode = fragmentCode;
    }

    public ShadowMapShader(String vertexCode, String fragmentCode) {
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
    }

    private transient int mProgram;
    private transient boolean shaderLoadedInOGL;
    /**
     * Needs a current GL context on the first call; after that it returns mProgram without any GL
     * call, and link status is never checked.
     */
    public int getProgram() {
        if (shaderLoadedInOGL) {
            return mProgram;
        } else {
            int vertexShader = OGLES.loadVertexShader(getVertexCode());
            int fragmentShader = OGLES.loadFragmentShader(getFragmentCode());

            int mProgram = OGLES.glCreateProgram();
            OGLES.glAttachShader(mProgram, vertexShader);
            OGLES.glAttachShader(mProgram, fragmentShader);
            OGLES.glLinkProgram(mProgram);
            this.mProgram = mProgram;
            shaderLoadedInOGL = true;
            return mProgram;
        }
    }
}
