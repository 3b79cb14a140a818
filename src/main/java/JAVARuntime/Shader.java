/*
 * Gives scripts a linked shader program and a way to build one. Shader only holds the engine
 * shader it was made with. Builder wraps its own engine builder: each call forwards to it and
 * returns this, so calls chain in the order the class comment gives. create converts the engine
 * result into a script Shader.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class Shader {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader instance;

    @IgnoreAutoComplete
    public Shader(com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader instance) {
        this.instance = instance;
    }

    /**
     * Builds a shader program: create the program, set and compile the vertex and fragment code,
     * then create.
     */
    public static class Builder {
        /**
         * Each script Builder gets a fresh engine builder, so two builds never share program or
         * source state.
         */
        @IgnoreAutoComplete
        public final com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader.Builder instance =
                new com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader.Builder();

        public Builder() {
        }

        public Builder createProgram() {
            instance.createProgram();
            return this;
        }

        @MethodArgs(args = {"code"})
        public Builder setVertexCode(VertexShader code) {
            // Only the source text crosses over; a null code argument throws NullPointerException
            // here, before the engine is reached.
            instance.setVertexCode(code.getCode());
            return this;
        }

        @MethodArgs(args = {"code"})
        public Builder setFragmentCode(FragmentShader code) {
            // Same as setVertexCode, for the fragment stage.
            instance.setFragmentCode(code.getCode());
            return this;
        }

        public Builder compileVertex() {
            instance.compileVertex();
            return this;
        }

        public Builder compileFragment() {
            instance.compileFragment();
            return this;
        }

        /**
         * The linked shader, or null when it could not be created.
         */
        public Shader create() {
            com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader shader = instance.create();
            // The null check keeps toJAVARuntime from being called on a failed build.
            return shader == null ? null : shader.toJAVARuntime();
        }
    }
}
