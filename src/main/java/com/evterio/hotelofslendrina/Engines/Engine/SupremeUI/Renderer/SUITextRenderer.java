/*
 * Collects text elements queued during the hierarchy walk and draws them in one batch.
 * calculateScreenMatrix turns the game view rect into pixel values and rebuilds the screen view
 * and ortho matrices only when those pixels or the bounds change. draw filters each element by an
 * optional camera and falls back to a default font. It skips anything that cannot or need not be
 * drawn, renders the rest with each element's own matrices and mask, and then empties the queue.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUITextElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIMatrixUtil;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Font;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.FontRenderer2D;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.LinkedList;
import java.util.List;

public class SUITextRenderer {

    private int lcsx, lcsy, // last mapped position of the rect in screen pixels
            lcsw, lcsh, // last mapped size of the rect in screen pixels
            sw, sh, // screen size
            tmpSX, tmpSY, // tmp mapped x and y
            tmpSW, tmpSH; // tmp mapped w and h

    /**
     * Filled by SUIRenderer's text listener and emptied at the end of every draw.
     */
    public List<SUITextElement> textToRender = new LinkedList<>();

    private final float[] modelMatrix = new float[16];
    private final float[] tempRotMatrix = new float[16];

    private final float[] screenViewMatrix = new float[16];
    private final float[] screenFrustumMatrix = new float[16];

    private float tempMinDis = 0f;

    /**
     * Starts at -1, so the first calculateScreenMatrix call almost surely sees a change and builds
     * the matrices.
     */
    private float tmpRenderDistance = -1;

    public void calculateScreenMatrix(PercentageRect rect, Vector2 bounds) {
        sw = Screen.getWidth();
        sh = Screen.getHeight();
        // Map the rect size from percentages to screen pixels.
        tmpSW = (int)(Screen.getWidth() * rect.getW());
        tmpSH = (int)(Screen.getHeight() * rect.getH());
        // Map the rect position from percentages to screen pixels.
        tmpSX = (int)(Screen.getWidth() * rect.getX());
        tmpSY = (int)(Screen.getHeight() * rect.getY());

        // Nothing is recomputed when the rect maps to the same pixels and both bounds values are
        // unchanged. For example, the same rect and same bounds on the next frame keep the cached
        // matrices.
        if ((lcsx != tmpSX || lcsy != tmpSY || lcsw != tmpSW || lcsh != tmpSH) || (tmpRenderDistance != bounds.y || tempMinDis != bounds.x)) {
            // Update Matrix.

            SUIMatrixUtil.calculateViewMatrixForScreenRect(screenViewMatrix, tmpSX, tmpSY, tmpSW, tmpSH, bounds.y);
            // The ortho matrix spans the full screen size, not the rect, with a depth range of
            // bounds.y - bounds.x.
            SUIMatrixUtil.calculateOrthoMatrixForRect(screenFrustumMatrix, sw, sh, bounds.y - bounds.x);

            /*  This is in screen pixels "[X,Y,W,H]"  */

            lcsx = tmpSX;
            lcsy = tmpSY;
            lcsw = tmpSW;
            lcsh = tmpSH;

            //Saves the old bounding....

            tmpRenderDistance = bounds.y;
            tempMinDis = bounds.x;

        }
    }

    private void clear() {
        textToRender.clear();
    }

    public void draw(Camera camera) {
        for (int i = 0; i < textToRender.size(); i++) {
            SUITextElement textElement = textToRender.get(i);
            boolean render = true;
            // With a null camera, or a text element without a component, nothing is filtered out.
            if (camera != null && textElement.component != null && !camera.filter3DText(textElement.component)) render =
                false;
            if (!render) continue;

            Font targetFont = textElement.getFont();

            // Falls back to the default_25 font if the element has none or it is not loaded.
            if (targetFont == null || !targetFont.isLoaded()) targetFont = Engine.fontController.default_25;

            // The element is skipped if even the fallback font is not loaded, or if the text is
            // null or empty.
            if (!targetFont.isLoaded() || (textElement.getText() == null || textElement.getText().isEmpty())) continue;

            SUIMaskRenderInfo maskRenderInfo = null; if (textElement.enableMask) maskRenderInfo = textElement.maskRenderInfo;

            float[] viewMatrix = textElement.viewMatrix;
            float[] frustumMatrix = textElement.frustumMatrix;

            // The y passed is the element's bottom edge (y + h). The pixel size comes from
            // SUIRenderer's statics.
            FontRenderer2D.renderText(targetFont, textElement.getText(), textElement.getAlignment(),
                    textElement.getScale(), textElement.getColor().toJAVARuntime(),
                    textElement.getX(), textElement.getY() + textElement.getH(), textElement.getLayer(),
                    textElement.getW(), textElement.getH(), textElement.getRotation().toJAVARuntime(), maskRenderInfo, viewMatrix, frustumMatrix,
                     true, SUIRenderer.SCREEN_W, SUIRenderer.SCREEN_H
            );
        }
        // Skipped elements are dropped as well, so nothing carries over to the next frame.
        clear();
    }

    /**
     * Builds modelMatrix as a translation by x and y, then a rotation by the quaternion (identity
     * when null), then a unit scale.
     */
    private void calculateModelMatrix(int x, int y, int layerF, Quaternion tmpQuaternion) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, 0);

        if (tmpQuaternion != null)
            MatrixUtils.rotate(modelMatrix, tempRotMatrix, tmpQuaternion);
        else {
            Quaternion q = Quaternion.identity();
            MatrixUtils.rotate(modelMatrix, tempRotMatrix, q);
        }

        MatrixUtils.scale(modelMatrix, 1, 1, 1);
    }

    private void log(String s) {
        System.out.println("SUIImageRenderer: " + s);
    }
}
