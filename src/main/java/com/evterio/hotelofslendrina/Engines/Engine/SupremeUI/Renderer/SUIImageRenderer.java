/*
 * Draws one UI element, either an image or a mask, by uploading model, view and projection
 * matrices, texture, tint, mask and screen-clip uniforms to the current OGLES program, then
 * issuing an indexed draw. The renderToScreen overloads use the cached screenViewMatrix and
 * screenFrustumMatrix, so calculateScreenMatrix must run before them; the other overloads take
 * matrices from the caller. Every element overload funnels into the full render method. Mask
 * elements pass no color and, unless overridden, their own circular options. Matrices and cache
 * keys are instance fields reused on every call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import JAVARuntime.OGLES;
import JAVARuntime.Texture;

import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.CircularMaskOptions;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIImageElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIMaskElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Model.SUIVertex;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIMatrixUtil;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

public class SUIImageRenderer {
    /**
     * sw/sh hold the full screen size, the lcs* fields the pixel rect the screen matrices were
     * last built for, and the tmpS* fields the pixel rect for the current call.
     */
    private int sw, sh, lcsx, lcsy, lcsw, lcsh, tmpSW, tmpSH, tmpSX, tmpSY;
    private final float[] modelMatrix = new float[16], tempRotMatrix = new float[16];
    public final float[] screenViewMatrix = new float[16], screenFrustumMatrix = new float[16];
    /**
     * The last depth bounds used (tempMinDis is the minimum, tmpRenderDistance the maximum);
     * starting at -1 makes the first call rebuild for any maximum other than -1.
     */
    private float tempMinDis = 0, tmpRenderDistance = -1;

    public SUIImageRenderer(){}

    /**
     * rect is given as fractions of the screen, e.g. on a 1920x1080 screen, x=0.25 and w=0.5 give
     * a pixel rect starting at 480 and 960 wide, with the int cast truncating. bounds holds the
     * minimum depth in x and the maximum in y, as returned by SUIHierarchyBoundingCalculator.
     */
    public void calculateScreenMatrix(PercentageRect rect, Vector2 bounds){
        sw = Screen.getWidth();
        sh = Screen.getHeight();
        tmpSW = (int)(Screen.getWidth() * rect.getW());
        tmpSH = (int)(Screen.getHeight() * rect.getH());
        tmpSX = (int)(Screen.getWidth() * rect.getX());
        tmpSY = (int)(Screen.getHeight() * rect.getY());
        // The matrices are rebuilt only when the pixel rect or the depth range changed; float
        // bounds are compared exactly.
        if(lcsx != tmpSX || lcsy != tmpSY || lcsw != tmpSW || lcsh != tmpSH || tmpRenderDistance != bounds.y || tempMinDis != bounds.x) {
            SUIMatrixUtil.calculateViewMatrixForScreenRect(screenViewMatrix, tmpSX, tmpSY, tmpSW, tmpSH, bounds.y);
            // The ortho depth span is maximum minus minimum, e.g. bounds (-2, 5) give 7, while the
            // view matrix uses the maximum alone.
            SUIMatrixUtil.calculateOrthoMatrixForRect(screenFrustumMatrix, sw, sh, (bounds.y - bounds.x));
            lcsx = tmpSX;
            lcsy = tmpSY;
            lcsw = tmpSW;
            lcsh = tmpSH;
            tmpRenderDistance = bounds.y;
            tempMinDis = bounds.x;
        }
    }

    /**
     * Uses the cached screen matrices, so these are stale or zero unless calculateScreenMatrix ran
     * for the current rect.
     */
    public void renderToScreen(SUIImageElement element, OGLES draw, boolean enableMask){
        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(), draw, screenViewMatrix, screenFrustumMatrix, null, enableMask, null);
    }

    public void renderToScreen(SUIImageElement element, OGLES draw, SUIMaskRenderInfo maskInstance, boolean enableMask, CircularMaskOptions c){
        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(), draw, screenViewMatrix, screenFrustumMatrix, maskInstance, enableMask, c);
    }

    public void render(SUIImageElement element, OGLES draw, float[] viewMatrix, float[] projectionMatrix, boolean enableMask){
        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(), draw, viewMatrix, projectionMatrix, null, enableMask, null);
    }

    public void render(SUIImageElement element, OGLES draw, float[] viewMatrix, float[] projectionMatrix, SUIMaskRenderInfo maskInstance, boolean enableMask, CircularMaskOptions c){
        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(), draw, viewMatrix, projectionMatrix, maskInstance, enableMask, c);
    }

    /**
     * Mask elements draw with a white tint (null color) and their own circular options; the last
     * overload lets a caller replace those options.
     */
    public void render(SUIMaskElement maskElement, OGLES draw, float[] viewMatrix, float[] projectionMatrix, boolean enableMask){
        render(maskElement.texture, null, maskElement.getVertex(), maskElement.getX(), maskElement.getY(), maskElement.getLayer(), maskElement.getRotation(), draw, viewMatrix, projectionMatrix, null, enableMask, maskElement.circular);
    }

    public void render(SUIMaskElement maskElement, OGLES draw, float[] viewMatrix, float[] projectionMatrix, SUIMaskRenderInfo maskInstance, boolean enableMask){
        render(maskElement.texture, null, maskElement.getVertex(), maskElement.getX(), maskElement.getY(), maskElement.getLayer(), maskElement.getRotation(), draw, viewMatrix, projectionMatrix, maskInstance, enableMask, maskElement.circular);
    }

    public void render(SUIMaskElement maskElement, OGLES draw, float[] viewMatrix, float[] projectionMatrix, SUIMaskRenderInfo maskInstance, boolean enableMask, CircularMaskOptions c){
        render(maskElement.texture, null, maskElement.getVertex(), maskElement.getX(), maskElement.getY(), maskElement.getLayer(), maskElement.getRotation(), draw, viewMatrix, projectionMatrix, maskInstance, enableMask, c);
    }

    /**
     * The model matrix is rebuilt into the shared field on every call. vertex is dereferenced
     * without a check, so it must be non-null with vertex, UV and triangle buffers.
     */
    public void render(TextureInstance texture, ColorINT color, SUIVertex vertex, int x, int y, int layer, Quaternion rotation, OGLES draw, float[] viewMatrix, float[] projectionMatrix, SUIMaskRenderInfo maskInstance, boolean enableScreenMask, CircularMaskOptions c){
        calculateModelMatrix(x, y, layer, rotation);
        draw.uniformMatrix4("u_MMatrix", modelMatrix);
        draw.uniformMatrix4("u_VMatrix", viewMatrix);
        draw.uniformMatrix4("u_PMatrix", projectionMatrix);
        draw.uniformFloat("u_layer", layer);
        // A missing or unrenderable texture falls back to white, so the tint alone colors the
        // element.
        if(texture != null && texture.isRenderable()){
            draw.uniformTexture("a_albedoTexture", texture.toJAVARuntime());
        }else{
            draw.uniformTexture("a_albedoTexture", Texture.white());
        }
        if(color != null){
            draw.uniformColor("u_diffuseColor", color.toJAVARuntime());
        }else{
            draw.uniformColor("u_diffuseColor", 1, 1, 1, 1);
        }
        // u_enableMask selects the mode: 0 for no mask, 1 for a rect plus mask texture, 2 for that
        // plus a circular mask. Circular options are ignored when maskInstance is null.
        if(maskInstance != null) {
            draw.uniformVector("u_maskRect", maskInstance.x, maskInstance.y, maskInstance.w, maskInstance.h);
            if(TextureInstance.isRenderable(maskInstance.maskTexture)){
                draw.uniformTexture("u_maskTexture", maskInstance.maskTexture.toJAVARuntime());
            }else{
                draw.uniformTexture("u_maskTexture", Texture.white());
            }
            if(c != null){
                draw.uniformFloat("u_enableMask", 2);
                // Angles are sent as start and end, e.g. rotation 30 and length 90 send 30 and
                // 120, followed by the smooth value.
                float maxRotation = (c.rotation + c.length);
                draw.uniformVector("u_circularMaskAngles", c.rotation, maxRotation, c.smooth);
                draw.uniformVector("u_circularCenter", c.centerX, c.centerY);
            }else{
                draw.uniformFloat("u_enableMask", 1);
            }
        }else{
            draw.uniformFloat("u_enableMask", 0);
        }
        if(enableScreenMask){
            // The screen clip rect spans SUIRenderer.SCREEN_W by SCREEN_H from the origin.
            draw.uniformVector("u_screenRect", 0, 0, SUIRenderer.SCREEN_W, SUIRenderer.SCREEN_H);
            draw.uniformFloat("u_enableScreenMask", 1);
        }else{
            draw.uniformFloat("u_enableScreenMask", 0);
        }
        draw.attributeVector3("a_position", vertex.getVertices().toJAVARuntime());
        draw.attributeVector2("a_texCoord", vertex.getUVs().toJAVARuntime());
        vertex.getTriangles().drawElements(4);
        // The global draw-call counter goes up once per element drawn.
        Engine.tempDrawCalls++;
        // Attributes are released after the draw, so the next element binds its own buffers.
        draw.releaseAttributes();
    }

    /**
     * The layer parameter is not used in the matrix; depth reaches the shader separately through
     * u_layer.
     */
    private void calculateModelMatrix(int x, int y, int layer, Quaternion rotation) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, 0);
        // A null rotation is treated as identity, so unrotated elements still go through the same
        // rotate call.
        if(rotation != null) {
            MatrixUtils.rotate(modelMatrix, tempRotMatrix, rotation);
        }else{
            MatrixUtils.rotate(modelMatrix, tempRotMatrix, Quaternion.identity());
        }
        MatrixUtils.scale(modelMatrix, 1, 1, 1);
    }
    private void log(String m){System.out.println("SUIImageRenderer: " + m);}
}
