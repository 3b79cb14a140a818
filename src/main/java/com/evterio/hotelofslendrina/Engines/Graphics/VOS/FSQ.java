/*
 * Draws a textured quad mesh, read from an OBJ asset, with a ShaderV2 that is compiled on demand
 * into a runtime Shader. load fills the vertex, UV and index buffers and looks up the shader; each
 * draw makes sure a program exists, binds the position and UV attributes, sets the texture, color,
 * alpha-override and model-matrix uniforms, issues one indexed draw and then unbinds. The model
 * matrix maps a rectangle given in 0..1 screen space into normalized device coordinates.
 * destroyProgram drops the cached program, so the next draw or getProgram compiles it again.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import android.content.res.AssetManager;
import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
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
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_UNSIGNED_INT;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glActiveTexture;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glDisableVertexAttribArray;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glDrawElements;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glEnableVertexAttribArray;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glGetAttribLocation;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glGetUniformLocation;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform1i;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform2f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniform4f;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUniformMatrix4fv;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glUseProgram;
import static com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES.glVertexAttribPointer;

/**
 * Classe para renderização de um quad completo na tela
 */
public class FSQ {

    public static final boolean DEBUG_SHADERS = false;

    // Number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;
    /**
     * Bytes between consecutive positions: 3 floats of 4 bytes each gives 12.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float
    private String loadedShader;//Salva o último shader utilizado, para impedir recargas não necessárias.
    public ShaderV2 shaderCode;

    private FloatBuffer VERTICES;
    private IntBuffer TRIANGLES_INDICE;
    /**
     * Face count from the OBJ; draw multiplies it by 3 to get the index count, which assumes every
     * face is a triangle.
     */
    private int NUM_TRIANGLES;
    private FloatBuffer TEX_COORD;
    private Shader rtShader;
    /**
     * Reused on every getModelMatrix call, so the returned array is overwritten by the next call
     * and must be consumed before it.
     */
    public final float[] positionMatrix = new float[16];
    public final float[] rotationMatrix = new float[16];

    /**
     * Used when load(res) is called without a shader name; load(res, shaderName) replaces it for
     * this instance.
     */
    private String shaderName = "Engine/FullScreenQuad/FullScreenQuad";

    public FSQ() {
    }

    public FSQ(ShaderV2 shaderCode) {
        this.shaderCode = shaderCode;
    }

    /**
     * Stores the name first so the shared load path looks up this shader instead of the default.
     */
    public void load(String res, String shaderName) {
        this.shaderName = shaderName;
        load(res);
    }

    /**
     * Mesh buffers stay unchanged if the file yields no Obj. Any exception, such as a missing
     * asset, is only printed, and it also skips the shader lookup, so shaderCode keeps its
     * previous value.
     */
    public void load(String res) {
        try {
            final ShaderManager shaderManager = Engine.graphicsEngine.shaderManager;
            AssetManager assetManager = Main.getAssets();
            InputStream inputStream = assetManager.open(res);
            // Converting to renderable form gives one index list shared by positions and UVs,
            // which is what the single glDrawElements call needs.
            Obj obj = ObjUtils.convertToRenderable(ObjReader.read(inputStream));
            if (obj != null) {
                VERTICES = ObjData.getVertices(obj);
                TRIANGLES_INDICE = ObjData.getFaceVertexIndices(obj);
                NUM_TRIANGLES = obj.getNumFaces();
                TEX_COORD = ObjData.getTexCoords(obj, 2);
            }
            shaderCode = shaderManager.getShaderV2(shaderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults give a white, unrotated rectangle of size 1x1 placed at offset (0,0), which the
     * model matrix turns into a translation of (-1, 1).
     */
    public boolean draw(final TextureInstance tex) {
        return draw(tex, null, 1.0f, 1.0f, 0.0f, 0.0f, null);
    }

    public boolean draw(final TextureInstance tex, final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y) {
        return draw(tex, null, rect_width, rect_height, rect_desl_x, rect_desl_y, null);
    }

    public boolean draw(final TextureInstance tex, final ColorINT color, final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y, final Quaternion rotataion) {
        return draw(tex, color, rect_width, rect_height, rect_desl_x, rect_desl_y, rotataion, false, -1);
    }

    /**
     * Se o shader já está em uso pelo usuário, pode somente ativar aqui.
     *
     * @param ignoreProgram: Ignora a ativação do shader necessários, porque foi feito externamente.
     */
    public boolean draw(final TextureInstance tex, final ColorINT color, final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y, final Quaternion rotataion, final boolean ignoreProgram, int program) {
        // Returns false without touching GL state when there is no shader or compilation failed;
        // loadShader compiles only when no program is cached or the shader name changed.
        if (shaderCode != null && loadShader(shaderCode)) {
            if (!ignoreProgram) {
                // Only when the caller has not bound a program; otherwise the caller's program id
                // is used for every location lookup below.
                program = rtShader.getProgram();
                glUseProgram(program);
            }
            // Buffers come from load, so load must have run before the first draw.
            final int mPositionHandle = glGetAttribLocation(program, "vPosition");
            glEnableVertexAttribArray(mPositionHandle);
            glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GL_FLOAT, false, vertexStride, VERTICES);
            final int mTexCoordLoc = glGetAttribLocation(program, "a_texCoord");
            glEnableVertexAttribArray(mTexCoordLoc);
            glVertexAttribPointer(mTexCoordLoc, 2, GL_FLOAT, false, 0, TEX_COORD);

            final int texAttribute = glGetUniformLocation(program, "albedoTexture");
            // A missing texture uniform or a texture that is not renderable skips binding, but the
            // quad is still drawn.
            if (texAttribute >= 0 && tex.isRenderable()) {
                glUniform1i(texAttribute, 0);//Unidade de textura 0
                glActiveTexture(GL_TEXTURE0);
                tex.bind();
            }
            final int diffuseColor = glGetUniformLocation(program, "diffuseColor");
            // Color falls back to opaque white when none is given.
            if (diffuseColor >= 0) {
                if (color != null)
                    glUniform4f(diffuseColor, color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
                else
                    glUniform4f(diffuseColor, 1.0f, 1.0f, 1.0f, 1.0f);
            }


            // Always set to (0, 0) here, leaving the alpha override off for this path.
            final int overrideAlpha = glGetUniformLocation(program, "overrideAlpha");
            if (overrideAlpha >= 0) {
                glUniform2f(overrideAlpha, 0.0f, 0.0f);
            }

            int mmMatrixH = glGetUniformLocation(program, "uMMatrix");
            // The matrix comes from the shared positionMatrix array rebuilt for this call.
            glUniformMatrix4fv(mmMatrixH, 1, false, getModelMatrix(rect_width, rect_height, rect_desl_x, rect_desl_y, rotataion), 0);
            // Index count is faces times 3; for example, a two-triangle quad draws 6 indices.
            glDrawElements(GL_TRIANGLES, NUM_TRIANGLES * 3, GL_UNSIGNED_INT, TRIANGLES_INDICE);
            glDisableVertexAttribArray(mPositionHandle);
            glDisableVertexAttribArray(mTexCoordLoc);
            // Only unbinds a program this method bound itself, so an externally bound program
            // stays active.
            if (!ignoreProgram)
                glUseProgram(0);
            return true;
        } else
            return false;
    }

    /**
     * Y grows downward in the input, hence the sign flip. Example: offset (0.25, 0.25) becomes a
     * translation of (-0.5, 0.5). Rotation, when given, is applied before the scale call.
     */
    public float[] getModelMatrix(final float rect_width, final float rect_height, final float rect_desl_x, final float rect_desl_y, final Quaternion rotation) {
        //Converte a posição de 0..1 para coordenadas NDC (-1..1, Y invertido)
        Matrix.setIdentityM(positionMatrix, 0);
        // x*2-1 maps 0..1 to -1..1; -y*2+1 maps 0..1 to 1..-1.
        Matrix.translateM(positionMatrix, 0, rect_desl_x * 2.0f - 1.0f, -rect_desl_y * 2.0f + 1.0f, 0.0f);
        if (rotation != null)
            MatrixUtils.rotate(positionMatrix, rotationMatrix, rotation);
        MatrixUtils.scale(positionMatrix, rect_width, rect_height, 1.0f);
        return positionMatrix;
    }

    /**
     * Deleta o programa Ogl
     * ATENÇÃO, ISTO SÓ PODE SER CHAMADO NO RENDER THREAD.
     */
    public void destroyProgram() {
        // Guarded so repeated calls are harmless; clearing loadedShader as well forces loadShader
        // to rebuild.
        if (rtShader != null) {
            rtShader.destroyImmediate();
            rtShader = null;
        }
        loadedShader = null;
    }

    /**
     * @return Obter: Retorna o programID atual gerado do shaderV2 utilizado, -1 caso falhe.
     */
    public int getProgram() {
        // Same on-demand compile as draw, so calling it can create the program.
        if (shaderCode != null && loadShader(shaderCode)) {
            return rtShader.getProgram();
        } else
            return -1;
    }

    private boolean loadShader() {
        return loadShader(shaderCode);
    }

    private boolean loadShader(final ShaderV2 shader) {
        // Recompiles when nothing is cached or the requested shader name differs from the last one
        // compiled.
        if (rtShader == null || !shader.name.equals(loadedShader)) {
            //Carrega o shader caso necessário
            //Compila o shader
            Shader.Builder builder = new Shader.Builder();
            builder.createProgram();
            builder.setVertexCode(shader.getVertexCode());
            builder.setFragmentCode(shader.getFragmentCode());
            builder.compileVertex();
            builder.compileFragment();
            // On failure rtShader becomes null and loadedShader keeps its old name, so the next
            // call tries to compile again.
            rtShader = builder.create();
            if (rtShader != null) {
                loadedShader = shader.name;
                return true;
            } else
                return false;
        } else
            return true;
    }
}
