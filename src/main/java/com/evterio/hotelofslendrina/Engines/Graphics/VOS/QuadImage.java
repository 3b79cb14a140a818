/*
 * Draws textured quads through one shared, all-static state: a mesh read from an OBJ asset, one
 * ShaderV2, and a single cached GL program id. Calls must follow a fixed order: attributes binds
 * the program and enables the vertex and UV arrays, draw then sets uniforms and issues the indexed
 * draw (it neither binds the program nor enables arrays itself), and disableAttributes turns the
 * arrays off. getProgram compiles and links straight through OGLES whenever the shader name
 * changes, and getModelMatrix maps a 0..1 rectangle to normalized device coordinates with a Z
 * layer.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import android.content.res.AssetManager;
import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_UNSIGNED_INT;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glActiveTexture;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glAttachShader;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glBindTexture;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glCreateProgram;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glDisableVertexAttribArray;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glDrawElements;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glEnableVertexAttribArray;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glGetAttribLocation;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glGetUniformLocation;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glLinkProgram;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform1i;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform2f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform4f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniformMatrix4fv;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUseProgram;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glVertexAttribPointer;

public class QuadImage {

    private static final int COORDS_PER_VERTEX = 3;
    /**
     * 3 floats of 4 bytes gives a 12-byte position stride.
     */
    private static int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float
    /**
     * Name of the shader behind mProgram; compared by getProgram to decide whether to relink.
     */
    public static String loadedShader;

    public static ShaderV2 shader;
    private static String shaderName = "Engine/FullScreenQuad/FullScreenQuad";

    private static FloatBuffer VERTICES;
    private static IntBuffer TRIANGLES_INDICE;
    private static FloatBuffer TEX_COORD;
    private static int NUM_TRIANGLES;

    public static QuadImageAttributes quadImageAttributes;
    public static final float[] positionMatrix = new float[16];
    public static float[] rotationMatrix = new float[16];

    /**
     * Id of the last linked program, meaningful only once shaderLoadedInOGL is true.
     */
    public static int mProgram;
    public static boolean shaderLoadedInOGL = false;

    /**
     * Render the tex content
     */
    public static boolean draw(final int tex, final ShaderManager shaderManager, final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y, final float layer) {
        // White, unflipped and unrotated, with alpha override off and alpha 1.
        return draw(tex, null, shaderManager, rect_width, rect_height, rect_desl_x, rect_desl_y, null, false, false, false, 1.0f, layer);
    }

    public static boolean draw(final int tex, final ColorINT color, final ShaderManager shaderManager, final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y, final Quaternion rotataion, final boolean flipX, final boolean flipY, final boolean overrideAlpha, final float alpha, final float layer) {
        // Returns false if no shader has been loaded through load or attributes.
        if (shader != null) {
            // Returns the cached program unless the shader name changed. The program must already
            // be bound by attributes, since uniforms are set on the current program.
            final int mProgram = getProgram(shader);
            final int texAttribute = glGetUniformLocation(mProgram, "albedoTexture");
            // Texture unit 0 is fixed; tex is a raw GL texture name bound straight to
            // GL_TEXTURE_2D.
            glUniform1i(texAttribute, 0);//Unidade de textura 0
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, tex);

            final int diffuseColor = glGetUniformLocation(mProgram, "diffuseColor");
            if (color != null)
                glUniform4f(diffuseColor, color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
            else
                glUniform4f(diffuseColor, 1.0f, 1.0f, 1.0f, 1.0f);

            final int overrideAlphaAttribute = glGetUniformLocation(mProgram, "overrideAlpha");
            if (overrideAlphaAttribute >= 0) {
                // x carries the override flag as 1 or 0 and y the alpha, so (true, 0.5) sends (1,
                // 0.5).
                glUniform2f(overrideAlphaAttribute, overrideAlpha ? 1.0f : 0.0f, alpha);
            }

            int mmMatrixH = glGetUniformLocation(mProgram, "uMMatrix");
            // Uses the shared positionMatrix, overwritten by the next matrix call.
            glUniformMatrix4fv(mmMatrixH, 1, false, getModelMatrix(rect_width, rect_height, rect_desl_x, rect_desl_y, rotataion, layer), 0);

            // Each axis is sent as 1 or 0, so flipX alone sends (1, 0).
            int flip = glGetUniformLocation(mProgram, "flip");
            glUniform2f(flip, flipX ? 1.0f : 0.0f, flipY ? 1.0f : 0.0f);

            // Uses the arrays enabled by attributes; each face is assumed to be a triangle, giving
            // faces*3 indices.
            glDrawElements(GL_TRIANGLES, NUM_TRIANGLES * 3, GL_UNSIGNED_INT, TRIANGLES_INDICE);
            return true;
        } else
            return false;
    }

    /**
     * Loads the shader on first use when none is set and a manager is given; with neither, it
     * returns null and nothing is bound.
     */
    public static QuadImageAttributes attributes(final ShaderManager shaderManager) {
        if (shader == null && shaderManager != null) {
            shader = shaderManager.getShaderV2(shaderName);
        }
        if (shader != null) {
            int mProgram = getProgram(shader);
            // Binds the program that the following draw calls set uniforms on.
            glUseProgram(mProgram);
            final int mPositionHandle = glGetAttribLocation(mProgram, "vPosition");
            // A location of -1 means the shader lacks that attribute, so it is left disabled and
            // stored as -1.
            if (mPositionHandle >= 0) {
                glEnableVertexAttribArray(mPositionHandle);
                glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GL_FLOAT, false, vertexStride, VERTICES);
            }
            final int mTexCoordLoc = glGetAttribLocation(mProgram, "a_texCoord");
            if (mTexCoordLoc >= 0) {
                glEnableVertexAttribArray(mTexCoordLoc);
                glVertexAttribPointer(mTexCoordLoc, 2, GL_FLOAT, false, 0, TEX_COORD);
            }
            // One instance is reused across calls, so any caller holding it sees the latest
            // locations.
            if (quadImageAttributes == null)
                quadImageAttributes = new QuadImageAttributes(mPositionHandle, mTexCoordLoc);
            else {
                quadImageAttributes.position = mPositionHandle;
                quadImageAttributes.uv = mTexCoordLoc;
            }
            return quadImageAttributes;
        } else
            return null;
    }

    /**
     * Skips negative locations, which matches the ones attributes never enabled; a null argument
     * does nothing.
     */
    public static void disableAttributes(final QuadImageAttributes quadImageAttributes) {
        if (quadImageAttributes != null) {
            if (quadImageAttributes.position >= 0)
                glDisableVertexAttribArray(quadImageAttributes.position);
            if (quadImageAttributes.uv >= 0)
                glDisableVertexAttribArray(quadImageAttributes.uv);
        }
    }

    /**
     * Example: offset (0.5, 0.5) translates to (0, 0) at Z = layer. Unlike FSQ, the rotation call
     * comes after the scale call, and rotationMatrix is reset to identity before it.
     */
    public static float[] getModelMatrix(final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y, final Quaternion rotation, final float layer) {
        //Converte a posição de 0..1 para coordenadas NDC (-1..1, Y invertido), com a camada em Z
        Matrix.setIdentityM(positionMatrix, 0);

        // The layer goes straight into Z; x and y use x*2-1 and -y*2+1.
        Matrix.translateM(positionMatrix, 0, rect_desl_x * 2.0f - 1.0f, -rect_desl_y * 2.0f + 1.0f, layer);

        // Scale is uniform 1 in Z, so the layer translation is kept as given.
        MatrixUtils.scale(positionMatrix, rect_width, rect_height, 1.0f);
        if (rotation != null) {
            Matrix.setIdentityM(rotationMatrix, 0);
            MatrixUtils.rotate(positionMatrix, rotationMatrix, rotation);
        }
        return positionMatrix;
    }

    /**
     * Returns the shared rotationMatrix: identity when rotation is null, otherwise the rotation
     * applied to identity.
     */
    public static float[] getRotMatrix(final Quaternion rotation) {
        Matrix.setIdentityM(rotationMatrix, 0);
        if (rotation != null) {
            MatrixUtils.rotate(rotationMatrix, rotation);
            return rotationMatrix;
        } else return rotationMatrix;
    }

    public static int getProgram() {
        return getProgram(shader);
    }

    public static int getProgram(final ShaderV2 shader) {
        // Relinks on the first call or when the name differs. Alternating shaders A, B, A links
        // three times, because only one program is cached.
        if (!shaderLoadedInOGL || !shader.name.equals(loadedShader)) {
            //Carrega o shader caso necessário
            //Compila o shader
            int vertShader = OGLES.loadVertexShader(shader.getVertexCode());
            int fragShader = OGLES.loadFragmentShader(shader.getFragmentCode());
            final int program = glCreateProgram();
            glAttachShader(program, vertShader);
            glAttachShader(program, fragShader);
            glLinkProgram(program);
            // Replaces the cached id; the returned program stays valid until another name triggers
            // a relink.
            QuadImage.mProgram = program;
            shaderLoadedInOGL = true;
            loadedShader = shader.name;
            return program;
        } else
            return mProgram;
    }

    /**
     * Sets the static shaderName that later loads and lazy lookups in attributes use.
     */
    public static void load(final String res, final String shaderName, final ShaderManager shaderManager) {
        QuadImage.shaderName = shaderName;
        load(res, shaderManager);
    }

    /**
     * Mesh buffers stay as before if no Obj is produced. An exception, such as a missing asset, is
     * dropped silently and skips the shader lookup.
     */
    public static void load(final String res, final ShaderManager shaderManager) {
        try {
            AssetManager assetManager = Main.getAssets();
            InputStream inputStream = assetManager.open(res);
            Obj obj = ObjUtils.convertToRenderable(ObjReader.read(inputStream));
            if (obj != null) {
                VERTICES = ObjData.getVertices(obj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(obj);
                NUM_TRIANGLES = obj.getNumFaces();
                TEX_COORD = ObjData.getTexCoords(obj, 2);
            }
            // Replaces the shader but not the linked program; getProgram relinks only if the new
            // name differs from loadedShader.
            shader = shaderManager.getShaderV2(shaderName);
        } catch (Exception e) {
        }
    }
}
