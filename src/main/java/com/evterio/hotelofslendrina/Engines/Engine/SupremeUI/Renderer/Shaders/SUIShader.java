/*
 * Wraps one GL shader program for drawing UI. The vertex and fragment asset paths chosen at
 * construction are read from the app's assets, then compiled and linked in onSurfaceCreated. The
 * program is bound between beginDraw and endDraw. onSurfaceCreated has to run before beginDraw,
 * because the shader field stays null until then.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer.Shaders;

import JAVARuntime.FragmentShader;
import JAVARuntime.OGLES;
import JAVARuntime.Shader;
import JAVARuntime.VertexShader;

import android.content.res.AssetManager;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;

import java.io.IOException;
import java.io.InputStream;

public class SUIShader
{
    public static final String DEFAULT_VERTEX_SHADER = "Engine/SUI/shaders/default_vertex.vshader";
    public static final String DEFAULT_FRAGMENT_SHADER = "Engine/SUI/shaders/default_fragment.fshader";

    public static final String MASK_VERTEX_SHADER = "Engine/SUI/shaders/mask_vertex.vshader";
    public static final String MASK_FRAGMENT_SHADER = "Engine/SUI/shaders/mask_fragment.fshader";

    public static final String ALL_VERTEX_SHADER = "Engine/SUI/shaders/all_vertex.vshader";
    public static final String ALL_FRAGMENT_SHADER = "Engine/SUI/shaders/all_fragment.fshader";

    /**
     * Paths are relative to the asset root. The no-argument constructor keeps the ALL_ pair; the
     * two-argument constructor replaces both.
     */
    private String vertexShader = ALL_VERTEX_SHADER;
    private String fragmentShader = ALL_FRAGMENT_SHADER;

    private Shader shader;

    public SUIShader()
    {
    }

    public SUIShader(String vertexShader, String fragmentShader)
    {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds a new program on every call and replaces the previous Shader reference.
     */
    public void onSurfaceCreated()
    {
        createShader();
    }

    public void beginDraw(OGLES ogl)
    {
        // Switched on before the shader is bound; endDraw does not switch it back and only
        // releases the shader.
        ogl.setIgnoreAttributeException(true);

        ogl.withShader(shader);
    }

    public void endDraw(OGLES ogl)
    {
        ogl.releaseShader();
    }

    /**
     * Follows a fixed builder order: create the program, set the vertex and then the fragment
     * source, compile both, then create. An IOException is printed and leaves that source null.
     */
    private void createShader()
    {
        Shader.Builder builder = new Shader.Builder();
        builder.createProgram();

        VertexShader vertexCode = null;

        try
        {
            InputStream inputStream = null;
            AssetManager assetManager = Main.getContext().getAssets();

            if (assetManager != null)
            {
                inputStream = assetManager.open(vertexShader);
            }

            vertexCode = VertexShader.loadInputStream(inputStream);

            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        builder.setVertexCode(vertexCode);

        FragmentShader fragmentCode = null;

        try
        {
            InputStream inputStream = null;
            AssetManager assetManager = Main.getAssets();

            if (assetManager != null)
            {
                inputStream = assetManager.open(fragmentShader);
            }

            fragmentCode = FragmentShader.loadInputStream(inputStream);

            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        builder.setFragmentCode(fragmentCode);

        // Both sources are set before either one is compiled.
        builder.compileVertex();
        builder.compileFragment();

        shader = builder.create();
    }
}
