/*
 * Keeps the vertex and fragment source of one shader along with its entries and requests, and
 * turns them into an OpenGL ES program only when one is first needed. getProgram compiles and
 * links on its first call, caches the handles in transient fields and sets shaderLoadedInOGL.
 * destroy releases those handles and clears the flag, so the next getProgram builds the program
 * again. clone copies the source, requests, name and entries but none of the GL state, so a clone
 * compiles a program of its own.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

public class ShaderV2 {
    public int version=0;
    private String vertexCode;
    private String fragmentCode;
    private ShaderRequests requests;
    public String name;
    /**
     * Entries pair a codeName with a display name; findEntryTittle looks names up here and clone
     * copies each one.
     */
    private ShaderEntry[] entries;

    public boolean useDIFFSolver=false;

    @Override
    public ShaderV2 clone(){
        // The three-argument constructor leaves entries unset and name null, so both are filled in
        // below; version and useDIFFSolver are not copied and keep their defaults.
        ShaderV2 shaderV2=new ShaderV2(this.vertexCode,this.fragmentCode,this.getRequests().clone());
        shaderV2.name=this.name;
        ShaderEntry[] entries=new ShaderEntry[this.entries.length];
        for (int i = 0; i < this.entries.length; i++) {
            entries[i]=this.entries[i].clone();
        }
        shaderV2.setEntries(entries);
        return shaderV2;
    }
    /**
     * GL state for this instance, left out of Java serialization; the handles are meaningful only
     * while shaderLoadedInOGL is true, so a fresh or deserialized instance rebuilds them.
     */
    private transient boolean shaderLoadedInOGL;
    private transient int vertexShader;
    private transient int mProgram;
    private transient int fragmentShader;

    public ShaderV2(String name, String vertexCode, String fragmentCode, ShaderEntry[] entries, ShaderRequests options) {
        this.name = name;
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.entries = entries;
        this.requests = options;
        this.useDIFFSolver=false;
    }


    public ShaderV2(String vertexCode, String fragmentCode, ShaderRequests requests) {
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.requests = requests;
    }

    public String getFragmentCode() {
        return this.fragmentCode;
    }

    public String getVertexCode() {
        return this.vertexCode;
    }

    public ShaderRequests getRequests() {
        return this.requests;
    }

    public ShaderEntry[] getEntries() {
        return this.entries;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public void setFragmentCode(String fragmentCode) {
        this.fragmentCode = fragmentCode;
    }

    public void setEntries(ShaderEntry[] entries) {
        this.entries = entries;
    }

    /**
     * Linear scan that returns the name of the first entry whose codeName matches; with no match
     * it returns the literal "Not found entry" rather than null.
     */
    public String findEntryTittle(String codeName) {
        for (ShaderEntry entry : entries) {
            if (entry.codeName.equals(codeName)) {
                return entry.name;
            }
        }
        return "Not found entry";
    }

    /**
     * Assigns a random UUID as the name, so two shaders built from the same source still get
     * different names.
     */
    public ShaderV2(String vertexCode, String fragmentCode, ShaderEntry[] entries, ShaderRequests options) {
        this.name = StringUtils.randomUUID();
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.entries = entries;
        this.requests = options;
        this.useDIFFSolver=false;
    }

    /**
     * Needs a current GL context, as every OGLES call here does; after the first successful call
     * the cached handle comes back without touching GL, and link status is never checked, so a
     * failed link is cached as well.
     */
    public int getProgram() {
        if (shaderLoadedInOGL) {
            return mProgram;
        } else {
            // Binds program 0 so that no program is current while the new shaders compile.
            OGLES.glUseProgram(0);
            vertexShader = OGLES.loadVertexShader(getVertexCode());
            fragmentShader = OGLES.loadFragmentShader(getFragmentCode());

            // This local hides the field until the assignment below stores it.
            int mProgram = OGLES.glCreateProgram();
            OGLES.glAttachShader(mProgram, vertexShader);
            OGLES.glAttachShader(mProgram, fragmentShader);
            OGLES.glLinkProgram(mProgram);
            this.mProgram = mProgram;
            shaderLoadedInOGL = true;
            return mProgram;
        }
    }

    /**
     * glGetError returns and clears one pending error flag; a zero result is reported as success,
     * and both outcomes go through logError.
     */
    boolean CheckShader(String pre, String shaderCode) {

        {
            int errorCheckValue = GLES20.glGetError();
            if (errorCheckValue != 0) {
                Core.console.logError("Could not create shaders " + pre + " " + GLU.gluErrorString(errorCheckValue));

                return false;
            } else {
                Core.console.logError("Success " + pre);
                return true;
            }
        }
    }

    /**
     * An INFO_LOG_LENGTH of 0 means the program has no log, so a fixed "NOLOG" marker is returned
     * instead of an empty string.
     */
    public static String getProgramInfoLog(int program) {
        int[] linkStatus = new int[1];
        OGLES.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, linkStatus, 0);
        if (linkStatus[0] == 0) {
            return "NOLOG";
        }

        return OGLES.glGetProgramInfoLog(program);
    }

    public static String getShaderInfoLog(int program) {
        int[] linkStatus = new int[1];
        OGLES.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, linkStatus, 0);

        return OGLES.glGetShaderInfoLog(program);
    }

    /**
     * Setters that return this, so calls can be chained, for example new
     * ShaderV2(...).setVersion(2).randomizeName().
     */
    public ShaderV2 setVersion(int version) {
        this.version = version;
        return this;
    }

    public ShaderV2 setRequests(ShaderRequests requests) {
        this.requests = requests;
        return this;
    }

    public ShaderV2 randomizeName() {
        this.name = StringUtils.randomUUID();
        return this;
    }

    /**
     * Does nothing unless a program was built; it detaches and deletes both shaders, then deletes
     * the program, and clears the flag so a later getProgram compiles again.
     */
    public void destroy(){
        if(this.shaderLoadedInOGL){
            OGLES.glLinkProgram(this.mProgram);
            OGLES.glDetachShader(this.mProgram, this.vertexShader);
            OGLES.glDeleteShader(this.vertexShader);
            OGLES.glDetachShader(this.mProgram, this.fragmentShader);
            OGLES.glDeleteShader(this.fragmentShader);
            OGLES.glDeleteProgram(this.mProgram);
            this.shaderLoadedInOGL=false;
        }
    }
}
