/*
 * Wraps an OpenGL ES program together with its vertex shader id, fragment shader id and optional
 * geometry shader id, and releases those GL objects later, outside the call that asks for it.
 * Builder drives creation: createProgram, then the compile calls that attach each stage, then
 * create, which links the program and builds a Shader whose constructor adds a ShaderReference to
 * the static bufferReferences list. lpUpdate moves references that fail validate into
 * toDeleteBuffers, and update deletes their GL objects through OGLES. destroyImmediate marks a
 * shader garbage, after which its getters and bind throw, and then queues the shader's reference
 * through Engine.runOnEngine.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading;

import JAVARuntime.FragmentGLSLFile;
import JAVARuntime.GeometryGLSLFile;
import JAVARuntime.VertexGLSLFile;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.IOFileLoader;
import com.evterio.hotelofslendrina.Engines.Utils.PFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Shader {

    /**
     * Live references for constructed Shaders; each constructor adds one, and lpUpdate,
     * destroyImmediate and lostContext remove them.
     */
    private static final List<ShaderReference> bufferReferences = new ArrayList<>();
    /**
     * References waiting for GL deletion; lpUpdate and destroyImmediate fill it, and update drains
     * and clears it.
     */
    private static final List<ShaderReference> toDeleteBuffers = new ArrayList<>();
    /**
     * Scratch list for lpUpdate that collects failed references so they are removed with one
     * removeAll after the index loop, not during it.
     */
    private static final List<ShaderReference> asyncDelete = new ArrayList<>();
    /**
     * Gate between update and lpUpdate: update runs its deletion pass only when it flips this from
     * false to true, and lpUpdate or lostContext set it back to false. So of two update calls with
     * no lpUpdate between them, the second does nothing.
     */
    private static final AtomicBoolean blockUpdate = new AtomicBoolean(false);
    
    // Releases the GL objects of every queued shader reference
    public static void update() {
        boolean canUpdate = false;

        synchronized (blockUpdate) {
            // compareAndSet lets only the first call after a reset claim the pass; later calls see
            // true and leave canUpdate false.
            if (blockUpdate.compareAndSet(false, true)) {
                canUpdate = true;
            }
        }

        if (canUpdate) {
            // Locks are taken as bufferReferences then toDeleteBuffers, the same order lpUpdate
            // and destroyImmediate use, so these methods cannot deadlock against each other on
            // these two locks.
            synchronized (bufferReferences) {
                synchronized (toDeleteBuffers) {
                    for (int i = 0; i < toDeleteBuffers.size(); i ++)  {

                        ShaderReference reference = toDeleteBuffers.get(i);
                        // For each reference the order is: link the program, detach and delete the
                        // vertex stage, then the geometry stage if present, then the fragment
                        // stage, and finally delete the program.
                        OGLES.glLinkProgram(reference.program);

                        OGLES.glDetachShader(reference.program, reference.vertexShader);
                        OGLES.glDeleteShader(reference.vertexShader);

                        // A negative geometry id means there is no geometry stage, so nothing is
                        // detached or deleted for it.
                        if (reference.geometryShader >= 0) {
                            OGLES.glDetachShader(reference.program, reference.geometryShader);
                            OGLES.glDeleteShader(reference.geometryShader);
                        }


                        OGLES.glDetachShader(reference.program, reference.fragmentShader);
                        OGLES.glDeleteShader(reference.fragmentShader);

                        OGLES.glDeleteProgram(reference.program);

                    }

                    // Cleared only after the loop, so indices stay stable while iterating.
                    toDeleteBuffers.clear();
                }
            }
        }
    }

    // Queues references whose shader is no longer valid for deletion
    public static void lpUpdate() {
        synchronized (bufferReferences) {
            synchronized (toDeleteBuffers) {
                synchronized (asyncDelete) {
                    for (int i = 0; i < bufferReferences.size(); i ++)  {

                        ShaderReference reference = bufferReferences.get(i);
                        // Null entries are skipped here but are not removed from the list.
                        if (reference == null)
                            continue;

                        // A reference whose validate returns false goes into both lists:
                        // toDeleteBuffers for the GL work in update, and asyncDelete for removal
                        // just below.
                        if (!reference.validate()) {
                            toDeleteBuffers.add(reference);
                            asyncDelete.add(reference);
                        }

                    }

                    if (!asyncDelete.isEmpty()) {
                        bufferReferences.removeAll(asyncDelete);
                        asyncDelete.clear();
                    }
                }
            }
        }
        
        // Reopening the gate after queuing lets the next update call process what this pass
        // collected.
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    /**
     * Drops every tracked reference and pending deletion without any GL call and reopens the
     * update gate. Afterwards existing Shaders are no longer tracked, so destroyImmediate on one
     * of them finds no match and queues nothing.
     */
    public static void lostContext() {
        synchronized (bufferReferences) {
            bufferReferences.clear();
        }

        synchronized (toDeleteBuffers) {
            toDeleteBuffers.clear();
        }

        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    /**
     * Wrapper cache filled by toJAVARuntime.
     */
    JAVARuntime.Shader run;

    private final int program;
    private final int vertexShader;
    private final int geometryShader;
    private final int fragmentShader;

    /**
     * Set only by destroyImmediate and never cleared; while it is true, the id getters and bind
     * throw IllegalStateException.
     */
    private boolean garbage;

    /**
     * Form without a geometry stage: geometryShader is stored as -1 and the reference is
     * registered with only three ids.
     */
    public Shader(int program, int vertexShader, int fragmentShader) {
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = -1;
        this.fragmentShader = fragmentShader;

        synchronized (bufferReferences) {
            bufferReferences.add(new ShaderReference(this, program, vertexShader, fragmentShader));
        }
    }

    /**
     * Form used when a geometry stage is both enabled and compiled; all four ids are stored and
     * registered.
     */
    public Shader(int program, int vertexShader, int geometryShader, int fragmentShader) {
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = geometryShader;
        this.fragmentShader = fragmentShader;

        synchronized (bufferReferences) {
            bufferReferences.add(new ShaderReference(this, program, vertexShader, geometryShader, fragmentShader));
        }
    }

    /**
     * Each id getter checks garbage first, so no id can be read after destroyImmediate has been
     * called.
     */
    public int getProgram() {
        if (garbage)
            throw new IllegalStateException("Can't bind a garbage shader");
        return program;
    }

    public int getVertexShader() {
        if (garbage)
            throw new IllegalStateException("Can't bind a garbage shader");
        return vertexShader;
    }

    public int getGeometryShader() {
        if (garbage)
            throw new IllegalStateException("Can't bind a garbage shader");
        // Returns -1 for a shader built without a geometry stage.
        return geometryShader;
    }

    public int getFragmentShader() {
        if (garbage)
            throw new IllegalStateException("Can't bind a garbage shader");
        return fragmentShader;
    }

    public void destroyImmediate() {
        // The garbage flag is set synchronously, but the list work runs later on the engine; a
        // second call does nothing because the flag is already set.
        if (!garbage) {
            garbage = true;

            Shader shader = this;

            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    synchronized (bufferReferences) {
                        for (int i = 0; i < bufferReferences.size(); i++) {
                            ShaderReference reference = bufferReferences.get(i);

                            if (reference == null)
                                continue;

                            // Entries whose weakTest fails are skipped before get() is compared.
                            if (!reference.weakTest())
                                continue;

                            // Identity comparison: only the reference created for this exact
                            // Shader instance is queued.
                            if (reference.get() != shader)
                                continue;

                            synchronized (toDeleteBuffers) {
                                // Nested lock order bufferReferences then toDeleteBuffers matches
                                // update and lpUpdate.
                                toDeleteBuffers.add(reference);
                            }

                            // Removing during the loop is harmless because the method returns
                            // right away, so the loop never advances past the removed slot.
                            bufferReferences.remove(reference);
                            return;
                        }
                    }
                }
            });
        }
    }

    public void bind() {
        if (garbage)
            throw new IllegalStateException("Can't bind a garbage shader");

        // Unlike bind, unbind has no garbage check and always resets the current program to 0.
        OGLES.glUseProgram(program);
    }

    public void unbind() {
        OGLES.glUseProgram(0);
    }

    public JAVARuntime.Shader toJAVARuntime() {
        // Created on the first call; every later call returns the same cached instance.
        if (run == null) {
            run = new JAVARuntime.Shader(this);
        }

        return run;
    }

    /**
     * Collects source text and must be driven in order: createProgram, compileVertex,
     * compileGeometry when geometry is enabled, compileFragment, then create. Each compile step
     * throws unless createProgram ran first, and create throws unless every required stage is
     * marked compiled. Every setter replaces each [highp] token with the engine's HIGH_PRECISION
     * setting.
     */
    public static class Builder {

        /**
         * Boolean to enable the geometry shader
         */
        private boolean enableGeometryShader = false;

        /**
         * GL ids returned by the OGLES loaders; each is zero until its compile step runs.
         */
        private int vertexShader, fragmentShader;
        private int geometryShader;

        private int program;

        /**
         * programCreated guards every compile and create call, and each compiled flag is set only
         * in the branch that attaches its stage.
         */
        private boolean programCreated;
        private boolean compiledVertex, compiledFragment, compiledGeometry;

        /**
         * These fields are public, so assigning them directly skips the [highp] substitution that
         * the setters do.
         */
        public String vertexCode;
        public String geometryCode;
        public String fragmentCode;

        public Builder() {

        }

        /**
         * Stores the code as given, without the [highp] substitution.
         */
        public Builder(String vertexCode, String fragmentCode) {
            this.vertexCode = vertexCode;
            this.fragmentCode = fragmentCode;
        }

        public String getVertexCode() {
            return vertexCode;
        }

        /**
         * Set the vertex shader source code
         */
        @Deprecated
        public Builder setVertexCode(PFile pfile) {
            // The file is read as JSON text, [highp] is replaced in that text before parsing, and
            // the code is taken from the parsed VertexShaderScript.
            String start = IOFileLoader.loadTextFromFile(pfile);
            String output = start.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);

            VertexShaderScript script = ClassExporter.getBuilder().fromJson(output, VertexShaderScript.class);

            vertexCode = script.getCode();
            return this;
        }

        /**
         * Set the vertex shader source code
         */
        public Builder setVertexCode(String string) {
            // A null argument throws NullPointerException here, because replace is called on it.
            vertexCode = string.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            return this;
        }

        /**
         * Set the vertex shader source code
         */
        public Builder setVertexCode(OHString ohString) {
            String str = ohString.toString();
            str = str.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            vertexCode = str;
            return this;
        }

        /**
         * Set the vertex shader source code
         */
        public Builder setVertexCode(VertexGLSLFile vertexGLSLFile) {
            // Same steps as the PFile form, but the JSON is loaded by file path through
            // ClassExporter with the main context.
            String start = ClassExporter.loadJson(vertexGLSLFile.getFilePath(), Main.getContext());
            String output = start.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);

            VertexShaderScript script = ClassExporter.getBuilder().fromJson(output, VertexShaderScript.class);

            vertexCode = script.getCode();
            return this;
        }

        public String getFragmentCode() {
            return fragmentCode;
        }

        /**
         * Set the fragment shader source code
         */
        @Deprecated
        public Builder setFragmentCode(PFile pfile) {
            String start = IOFileLoader.loadTextFromFile(pfile);
            String output = start.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            FragmentShaderScript script = ClassExporter.getBuilder().fromJson(output, FragmentShaderScript.class);

            fragmentCode = script.getCode();
            return this;
        }

        /**
         * Set the fragment shader source code
         */
        public Builder setFragmentCode(String string) {
            fragmentCode = string.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            return this;
        }

        /**
         * Set the fragment shader source code
         */
        public Builder setFragmentCode(OHString ohString) {
            String str = ohString.toString();
            str = str.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            fragmentCode = str;
            return this;
        }

        /**
         * Set the fragment shader source code
         */
        public Builder setFragmentCode(FragmentGLSLFile fragmentGLSLFile) {
            String start = ClassExporter.loadJson(fragmentGLSLFile.getFilePath(), Main.getContext());
            String output = start.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            FragmentShaderScript script = ClassExporter.getBuilder().fromJson(output, FragmentShaderScript.class);

            fragmentCode = script.getCode();
            return this;
        }

        public String getGeometryCode() {
            return geometryCode;
        }

        /**
         * Set the geometry shader source code
         */
        @Deprecated
        public Builder setGeometryCode(PFile pfile) {
            String start = IOFileLoader.loadTextFromFile(pfile);
            String output = start.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            FragmentShaderScript script = ClassExporter.getBuilder().fromJson(output, FragmentShaderScript.class);

            geometryCode = script.getCode();
            return this;
        }

        /**
         * Set the geometry shader source code
         */
        public Builder setGeometryCode(String string) {
            geometryCode = string.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            return this;
        }

        /**
         * Set the geometry shader source code
         */
        public Builder setGeometryCode(GeometryGLSLFile geometryGLSLFile) {
            String start = ClassExporter.loadJson(geometryGLSLFile.getFilePath(), Main.getContext());
            String output = start.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            // The geometry file form parses the JSON as a GeometryShaderScript.
            GeometryShaderScript script = ClassExporter.getBuilder().fromJson(output, GeometryShaderScript.class);

            geometryCode = script.getCode();
            return this;
        }

        public boolean isGeometryShaderActive() {
            return enableGeometryShader;
        }

        public Builder activateGeometryShader(boolean flag) {
            // Only records the flag; compileGeometry and both create methods read it, so set it
            // before calling them.
            enableGeometryShader = flag;
            return this;
        }

        /**
         * Validates if the vertex shader source code exists
         */
        public boolean validateVertexShader() {
            return validateShaderCode(vertexCode);
        }

        /**
         * Validates if the fragment shader source code exists
         */
        public boolean validateFragmentShader() {
            return validateShaderCode(fragmentCode);
        }

        /**
         * Validates if the geometry shader source code exists
         */
        public boolean validateGeometryShader() {
            return validateShaderCode(geometryCode);
        }

        private boolean validateShaderCode(String code) {
            // Null and empty both count as missing, but whitespace-only code passes.
            return code != null && !code.isEmpty();
        }

        /**
         * Create a new instance of OpenGL program
         */
        public Builder createProgram() {
            // Clears the current program before creating a new one; the returned id is kept for
            // later attach and link calls.
            OGLES.glUseProgram(0);
            program = OGLES.glCreateProgram();
            programCreated = true;
            return this;
        }


        /**
         * Compile the vertex shader
         */
        public Builder compileVertex() {
            if (!programCreated)
                throw new RuntimeException("Can't compile vertex shader without a program");

            if (!validateVertexShader())
                throw new IllegalArgumentException("Vertex shader code is empty!");
            
            // In this overload the loaded id is attached and marked compiled with no status check.
            int vertexId = OGLES.loadVertexShader(getVertexCode());
            vertexShader = vertexId;

            OGLES.glAttachShader(program, vertexShader);

            compiledVertex = true;

            return this;
        }

        /**
         * Compile the vertex shader
         */
        public Builder compileVertex(CompileErrorListener listener) {
            if (!programCreated)
                throw new RuntimeException("Can't compile vertex shader without a program");

            if (!validateVertexShader())
                throw new IllegalArgumentException("Vertex shader code is empty!");

            int vertexId = OGLES.loadVertexShader(getVertexCode());
            vertexShader = vertexId;

            // If isCompiled rejects the error text, the listener receives it and the stage is
            // neither attached nor marked compiled, so a later create throws for the missing
            // stage.
            String shaderError = getShaderOutput(vertexShader);

            if (!isCompiled(shaderError)) {
                listener.onError(shaderError);
            } else {
                OGLES.glAttachShader(program, vertexShader);
                compiledVertex = true;
            }

            return this;
        }

        /**
         * Check if the vertex shader has compiled
         */
        public boolean isVertexCompiled() {
            return compiledVertex;
        }

        /**
         * Compile the geometry shader
         */
        public Builder compileGeometry() {
            if (!programCreated)
                throw new RuntimeException("Can't compile geometry shader without a program");

            if (!validateGeometryShader())
                throw new IllegalArgumentException("Geometry shader code is empty!");

            // Checks run in order (program, code, enable flag, GL version, device support), and
            // the first one that fails throws.
            if (!enableGeometryShader)
                throw new IllegalArgumentException("Geometry shader is not enabled on this instance!");

            // The negated >= form also throws when the version is NaN, since NaN >= 3.1f is false.
            if (!(Core.settingsController.engine.getOGLVersionFloat() >= 3.1f))
                throw new IllegalArgumentException("Geometry shader requires Opengl3.1!");

            if (!GPUPlatform.isSupportGeometryShader())
                throw new IllegalArgumentException("Geometry shader is not supported on this device!");

            int geometryId = OGLES.loadGeometryShader(getGeometryCode());
            geometryShader = geometryId;

            OGLES.glAttachShader(program, geometryShader);

            compiledGeometry = true;

            return this;
        }


        /**
         * Compile the geometry shader
         */
        public Builder compileGeometry(CompileErrorListener listener) {
            if (!programCreated)
                throw new RuntimeException("Can't compile vertex shader without a program");

            if (!validateVertexShader())
                throw new IllegalArgumentException("Geometry shader code is empty!");

            if (!enableGeometryShader)
                throw new IllegalArgumentException("Geometry shader is not enabled on this instance!");

            if (!(Core.settingsController.engine.getOGLVersionFloat() >= 3.1f))
                throw new IllegalArgumentException("Geometry shader requires Opengl3.1!");

            if (!GPUPlatform.isSupportGeometryShader())
                throw new IllegalArgumentException("Geometry shader is not supported on this device!");

            // Same failure path as the other listener overloads: on error the geometry id is left
            // unattached and compiledGeometry stays false.
            int geometryId = OGLES.loadGeometryShader(getGeometryCode());
            geometryShader = geometryId;

            String shaderError = getShaderOutput(geometryShader);

            if (!isCompiled(shaderError)) {
                listener.onError(shaderError);
            } else {
                OGLES.glAttachShader(program, geometryShader);
                compiledGeometry = true;
            }

            return this;
        }


        /**
         * Check if the geometry shader has compiled
         */
        public boolean isGeometryCompiled() {
            return compiledGeometry;
        }

        /**
         * Compile the fragment shader
         */
        public Builder compileFragment() {
            if (!programCreated)
                throw new RuntimeException("Can't compile fragment shader without a program");

            if (!validateFragmentShader())
                throw new IllegalArgumentException("Fragment shader code is empty!");

            int fragmentId = OGLES.loadFragmentShader(getFragmentCode());
            fragmentShader = fragmentId;

            OGLES.glAttachShader(program, fragmentShader);

            compiledFragment = true;

            return this;
        }

        /**
         * Compile the fragment shader
         */
        public Builder compileFragment(CompileErrorListener listener) {
            if (!programCreated)
                throw new RuntimeException("Can't compile fragment shader without a program");

            if (!validateFragmentShader())
                throw new IllegalArgumentException("Fragment shader code is empty!");

            int fragmentId = OGLES.loadFragmentShader(getFragmentCode());
            fragmentShader = fragmentId;

            // On error the fragment id is stored but not attached, and compiledFragment stays
            // false.
            String shaderError = getShaderOutput(fragmentShader);

            if (!isCompiled(shaderError)) {
                listener.onError(shaderError);
            } else {
                OGLES.glAttachShader(program, fragmentShader);
                compiledFragment = true;
            }

            return this;
        }

        /**
         * Check if the fragment shader has compiled
         */
        public boolean isFragmentCompiled() {
            return compiledFragment;
        }

        /**
         * A null or empty log counts as success. Otherwise the log is split on newlines and the
         * result is false at the first line that contains "syntax error" or starts with "ERROR".
         * Example: "WARNING: a\nERROR: 0:3: b" fails on its second line, while "Error: b" passes
         * because startsWith is case-sensitive.
         */
        public boolean isCompiled(String output) {

            if (output == null)
                return true;

            if (output.isEmpty())
                return true;

            String[] lines = output.split("\n");

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];

                if (line.equals("-------------"))
                    continue;

                if (line.contains("syntax error")) {
                    return false;
                } else {
                    if (line.startsWith("ERROR")) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Create - create the final Shader instance without compile errors check
         */
        public Shader create() {
            if (!programCreated)
                throw new RuntimeException("Can't create shader without a program");

            if (!compiledVertex)
                throw new RuntimeException("Can't create shader without vertex shader");

            // Requirement for geometry shader
            if (!compiledGeometry && enableGeometryShader)
                throw new RuntimeException("Can't create shader without geometry shader when the geometry shader is enabled on the builder instance");

            if (!compiledFragment)
                throw new RuntimeException("Can't create shader without fragment shader");

            // Linking happens only after every stage check has passed; this overload reads no link
            // status.
            OGLES.glLinkProgram(program);


            // If geometry was compiled but the flag was turned off afterwards, the geometry id is
            // dropped and the three-id Shader is built.
            if (!compiledGeometry || !enableGeometryShader) {
                return new Shader(program, vertexShader, fragmentShader);
            } else {
                return new Shader(program, vertexShader, geometryShader, fragmentShader);
            }
        }

        public Shader create(ShaderErrorListener listener) {
            if (!programCreated)
                throw new RuntimeException("Can't create shader without a program");

            if (!compiledVertex)
                throw new RuntimeException("Can't create shader without vertex shader");

            // Requirement for geometry shader
            if (!compiledGeometry && enableGeometryShader)
                throw new RuntimeException("Can't create shader without geometry shader when the geometry shader is enabled on the builder instance");

            if (!compiledFragment)
                throw new RuntimeException("Can't create shader without fragment shader");

            OGLES.glLinkProgram(program);
            // The program is made current while both logs are read, then set back to 0 before
            // returning, whether or not an error was found.
            OGLES.glUseProgram(program);


            String programError = getProgramInfoLog(program);
            String shaderError = getShaderInfoLog(program);

            boolean error = false;
            // An error is reported only when one of the logs fails isCompiled and neither log
            // contains "Link was successful". Example: programError "ERROR: x" and shaderError ""
            // fail the check and both lack the phrase, so the listener is called and null is
            // returned.
            if (!isCompiled(programError) || !isCompiled(shaderError)) {
                if (!programError.contains("Link was successful")) {
                    if (!shaderError.contains("Link was successful")) {
                        listener.onError(programError, shaderError);
                        error = true;
                    }
                }
            }
            OGLES.glUseProgram(0);

            // On error no Shader is built, so nothing is added to bufferReferences for these ids.
            if (error)
                return null;

            if (enableGeometryShader && compiledGeometry) {
                return new Shader(program, vertexShader, geometryShader, fragmentShader);
            } else {
                return new Shader(program, vertexShader, fragmentShader);
            }

        }

        private String getShaderOutput(int shader) {
            return "";
        }

        private String getProgramInfoLog(int program) {
            return "";
        }

        private String getShaderInfoLog(int program) {
            return "";
        }

    }

}
