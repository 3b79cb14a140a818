/*
 * Wraps one shader program whose source text comes from a conditional compiler, rebuilding it
 * whenever the compiler reports modifications. Callers bracket drawing with prepareRender and
 * endRender: prepareRender compiles on demand, and on success binds the shader briefly to read
 * attribute locations and creates a fresh ShaderCache. parallelPreRender may run first to build
 * the source strings ahead of time, which prepareRender then consumes instead of building them
 * itself. The compiled, shader and compileErrors fields together decide whether a usable program
 * exists.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Generic;

import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class RenderPass
{
    private final boolean DEBUG_SHADER_ERRORS = false;
    private final boolean DEBUG_POS_RTCC = false;

    private boolean rendering;
    private ShaderAttributes shaderAttributes;
    private ShaderCache shaderCache;

    /**
     * Supplies base and built shader source, tracks modifications and is the only state copied by
     * clone.
     */
    private final RealtimeConditionalCompiler rtcc;
    private boolean compiled = false;
    private boolean compileErrors = false;
    private Shader shader = null;

    private String vertexError;
    private String geometryError;
    private String fragmentError;
    private String programError;
    private String shaderError;


    public RenderPass(RealtimeConditionalCompiler rtcc)
    {
        this.rtcc = rtcc;
    }

    /**
     * Only acts while a program is compiled and the compiler reports a change; it prebuilds all
     * three sources and drops the current shader, so the next prepareRender takes the compile
     * branch.
     */
    public void parallelPreRender()
    {
        if(isCompiled())
            if(rtcc.checkForModifications())
            {
                compiledVertex = rtcc.buildVertex();
                compiledGeometry = rtcc.buildGeometry();
                compiledFragment = rtcc.buildFragment();
                // Marking the compiler updated makes the modification check in prepareRender see
                // no change, so the prebuilt strings below are kept rather than discarded.
                rtcc.setCompileUpdated();
                compiled = false;
                shader = null;
                compileErrors = false;
            }
    }

    /**
     * Sources prebuilt by parallelPreRender; null means prepareRender builds that stage itself.
     */
    private String compiledVertex = null;
    private String compiledGeometry = null;
    private String compiledFragment = null;

    public boolean prepareRender() { return prepareRender(false); }
    /**
     * Returns true only when a compiled shader is ready and sets rendering, so every true result
     * needs a matching endRender. Once a compile fails, compileErrors stays set and later calls
     * return false without retrying, because the modification check below runs only while
     * compiled.
     */
    public boolean prepareRender(boolean dump)
    {
        if(rendering)
            throw new RuntimeException("the \"endRender()\" method was not called");

        // A change reported here drops the shader so that it is recompiled in the same call.
        if(isCompiled())
            if(rtcc.checkForModifications())
            {
                compiled = false;
                shader = null;
                compileErrors = false;
            }

        if(isCompiled())
        {
            rendering = true;
            return true;
        }
        else if(!compileErrors)
        {
            // Throws before any build if a base vertex or fragment source is missing.
            validateShaders();

            // Sources prebuilt by parallelPreRender() are used if present and still current,
            // otherwise they are built now.
            if(rtcc.checkForModifications())
                compiledVertex = compiledGeometry = compiledFragment = null;
            String vertex = compiledVertex != null ? compiledVertex : rtcc.buildVertex();
            String geometry = compiledGeometry != null ? compiledGeometry : rtcc.buildGeometry();
            String fragment = compiledFragment != null ? compiledFragment : rtcc.buildFragment();

            Shader.Builder builder = new Shader.Builder();
            builder.setVertexCode(vertex);
            builder.setFragmentCode(fragment);

            // Cleared after use so that a later rebuild never picks up text from an earlier one.
            compiledVertex = null;
            compiledGeometry = null;
            compiledFragment = null;
            rtcc.setCompileUpdated();

            boolean isOK;

            // The program is created before either stage is compiled; both stages must succeed
            // before create is attempted.
            builder.createProgram();
            builder.compileVertex();
            builder.compileFragment();

            isOK = builder.isVertexCompiled();
            isOK = isOK && builder.isFragmentCompiled();

            if (isOK)
            {
                shader = builder.create();
                // A null result leaves compileErrors false, so the next prepareRender tries the
                // whole build again.
                if(shader != null)
                {
                    compiled = true;
                    shader.bind();
                    // Locations are read while the program is bound; a subclass can override
                    // newShaderAttributes to return its own type.
                    shaderAttributes = newShaderAttributes(shader.getProgram());
                    shaderCache = new ShaderCache();
                    shader.unbind();
                    rendering = true;
                    programError = null;
                    shaderError = null;
                    vertexError = null;
                    geometryError = null;
                    fragmentError = null;

                    if (dump)
                    {
                        String t = "";
                        t += "RenderPassDump\n";
                        t += "Vertex:\n";
                        t += codeToString(vertex);
                        t += "\n";
                        t += "Fragment:\n";
                        t += codeToString(fragment);
                        System.out.println(t);
                    }

                    return true;
                }
                else
                {
                    System.out.println("Shader compile error");
                    if (dump)
                    {
                        String t = "";
                        t += "RenderPassDump\n";
                        t += "Vertex:\n";
                        t += codeToString(vertex);
                        t += "\n";
                        t += "Fragment:\n";
                        t += codeToString(fragment);
                        System.out.println(t);
                    }
                }
            } else
            {
                // Sticky failure flag; it is only reset by parallelPreRender, which needs a
                // compiled program to run.
                compileErrors = true;
                System.out.println("Vertex/Fragment shader was not compiled successfully");
            }
        }

        return false;
    }

    /**
     * Only valid after prepareRender returned true at least once; before that, shader is null.
     */
    public Shader bindShader()
    {
        shader.bind();
        return shader;
    }

    /**
     * Clears rendering and unbinds; calling it without a successful prepareRender throws.
     */
    public void endRender()
    {
        if(!rendering)
            throw new RuntimeException("the \"prepareRender()\" method was not called");

        rendering = false;
        shader.unbind();
    }

    private void validateShaders()
    {
        if(rtcc.getBaseVertexCode() == null)
            throw new NullPointerException("Can't build a null vertex shader");
        if(rtcc.getBaseFragmentCode() == null)
            throw new NullPointerException("Can't build a null fragment shader");
    }

    /**
     * Hook called once per successful compile; the result is what getShaderAttributes later
     * returns.
     */
    public ShaderAttributes newShaderAttributes(int program) { return new ShaderAttributes(program); }

    private boolean isCompiled()
    {
        return compiled && shader != null && !compileErrors;
    }

    /**
     * Unchecked cast chosen by the caller; asking for a subclass that newShaderAttributes did not
     * create fails with ClassCastException where the result is assigned.
     */
    public <T extends ShaderAttributes> T getShaderAttributes() { return (T)shaderAttributes; }

    public <T extends ShaderCache> T getShaderCache() { return (T)shaderCache; }

    public String getVertexError() { return vertexError; }
    public String getGeometryError() { return geometryError; }
    public String getFragmentError() { return fragmentError; }
    public String getProgramError() { return programError; }
    public String getShaderError() { return shaderError; }

    public static String toString(RenderPass renderPass)
    {
        if(renderPass != null)
            return renderPass.toString();
        else return "";
    }

    /**
     * Lists the compiler's base source, not the built text that was compiled.
     */
    @Override
    public String toString()
    {
        String t = "";
        t += "Vertex:\n";
        t += codeToString(rtcc.getBaseVertexCode());
        t += "\n";
        t += "Geometry:\n";
        t += codeToString(rtcc.getBaseGeometryCode());
        t += "\n";
        t += "Fragment:\n";
        t += codeToString(rtcc.getBaseFragmentCode());
        return t;
    }

    public static String codeToString(OHString code)
    {
        if (code != null)
        {
            StringBuilder t = new StringBuilder();
            String[] lines = code.splitToString("\n");
            String line;
            for (int i = 0; i < lines.length; i++)
            {
                line = lines[i];
                t.append("[").append(i).append("]:").append(line).append("\n");
            }
            return t.toString();
        }
        return null;
    }

    /**
     * Prefixes each line with its index, e.g. "a\nb" gives "[0]:a\n[1]:b\n"; String.split drops
     * trailing empty lines, so "a\n\n" yields just "[0]:a\n". Returns null for null input.
     */
    public static String codeToString(String code)
    {
        if (code != null)
        {
            StringBuilder t = new StringBuilder();
            String[] lines = code.split("\n");
            String line;
            for (int i = 0; i < lines.length; i++)
            {
                line = lines[i];
                t.append("[").append(i).append("]:").append(line).append("\n");
            }
            return t.toString();
        }
        return null;
    }

    /**
     * Forwarded to the compiler; this pass rebuilds only when rtcc.checkForModifications reports a
     * change at the next prepareRender or parallelPreRender.
     */
    public void setCondition(String name, boolean value)
    {
        rtcc.setCondition(name, value);
    }

    public void setInteger(String name, int value)
    {
        rtcc.setInteger(name, value);
    }

    /**
     * The copy gets a cloned compiler but no shader, attributes or cache, so it compiles on its
     * first prepareRender.
     */
    public static RenderPass clone(RenderPass renderPass)
    {
        if(renderPass == null)
            return null;

        return new RenderPass(renderPass.rtcc.clone());
    }
}
