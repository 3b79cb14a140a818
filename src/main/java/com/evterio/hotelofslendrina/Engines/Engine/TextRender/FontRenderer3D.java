/*
 * Keeps a shared registry of 3D text items and draws them each frame. Callers register and
 * unregister items through add and remove. render walks the list and skips items that the camera
 * filters out or that lie outside its forward cone. It falls back to a default font when an item's
 * font is missing or unloaded, and draws each non-empty text, adding one to the engine's draw-call
 * tally. isVisible shares static scratch vectors and a matrix, so concurrent render calls would
 * overwrite each other's values.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib.GLText;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib.Text3DRender;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils.VertexUtils;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer3D {

    /**
     * add and remove lock on this list, but render reads it by index without taking that lock.
     */
    private static final List<Text3DRender> textElements = new ArrayList<>();

    public static void add(Text3DRender text3DRender) {
        synchronized (textElements) {
            textElements.add(text3DRender);
        }
    }

    public static void remove(Text3DRender text3DRender) {
        synchronized (textElements) {
            textElements.remove(text3DRender);
        }
    }

    public static void render(float[] projectionMatrix, float[] viewMatrix, Camera camera) {
        // The size is re-read on every pass, so items added during the loop are drawn in the same
        // frame.
        for (int i = 0; i < textElements.size(); i++) {
            Text3DRender text3DRender = textElements.get(i);


            boolean render = true;
            if (camera != null) {
                if (text3DRender.component != null) {
                    render = camera.filter3DText(text3DRender.component);
                }
            }

            if (!render)
                continue;

            Font font = text3DRender.font;

            // A missing or unloaded font is replaced by the engine's default font.
            if (font == null || !font.isLoaded()) {
                font = Engine.fontController.default_25;
            }

            // The default font may itself not be loaded yet, in which case the item is skipped
            // this frame.
            if (font.isLoaded()) {
                boolean render2 = true;

                if (camera != null) {
                    render2 = isVisible(font.getGlText(), text3DRender.globalSizeX, text3DRender.globalSizeY, text3DRender.modelMatrix, camera);
                }

                if (render2) {
                    if (text3DRender.text != null && !text3DRender.text.isEmpty()) {
                        renderText(font.getGlText(), text3DRender.text.toString(), text3DRender.scale, text3DRender.colorINT, text3DRender.modelMatrix, projectionMatrix, viewMatrix);
                        Engine.tempDrawCalls += 1;
                    }
                }
            }
        }
    }

    private static final Matrix4 matrix4 = new Matrix4();

    private static final Vector3 tmpCamGP = new Vector3();
    private static final Vector3 tmpCamForward = new Vector3();
    private static final Vector3 tmpTextPosition = new Vector3();
    private static final Vector3 tmpTextDirection = new Vector3();

    // Visible if either the text origin or its opposite corner lies in front of the camera
    private static boolean isVisible(GLText glText, float globalSizeX, float globalSizeY, float[] modelMatrix, Camera camera) {
        matrix4.set(modelMatrix, false);

        Vector3 textPosition = tmpTextPosition;
        matrix4.toTranslationVector(textPosition);

        // Because both vectors are normalized, each dot product below is the cosine of the angle
        // to the camera's forward axis. With a bias of 0, any point within 90 degrees of forward
        // passes.
        float limit = VertexUtils.determineCameraOcclusionBias(camera);

        Transform viewTR = camera.gameObject.transform;

        Vector3 camGlobalPosition = tmpCamGP;
        viewTR.getGlobalPosition(camGlobalPosition);

        viewTR.forward(tmpCamForward);
        Vector3 camFVector = tmpCamForward;

        Vector3 direction = tmpTextDirection;
        direction.set(textPosition.getX() - camGlobalPosition.getX(), textPosition.getY() - camGlobalPosition.getY(), textPosition.getZ() - camGlobalPosition.getZ());
        direction.normalizeLocal();

        if (camFVector.dot(direction) > limit)
            return true;

        // The second test uses the local point (globalSizeX, -globalSizeY, 0), carried into world
        // space by the same model matrix.
        textPosition.set(globalSizeX, -globalSizeY,0);
        matrix4.mult(textPosition, textPosition);

        direction.set(textPosition.getX() - camGlobalPosition.getX(), textPosition.getY() - camGlobalPosition.getY(), textPosition.getZ() - camGlobalPosition.getZ());
        direction.normalizeLocal();

        return camFVector.dot(direction) > limit;
    }

    private static void renderText(GLText glText3D, String text, float scale, ColorINT colorINT, float[] modelMatrix, float[] projectionMatrix, float[] viewMatrix) {
        // begin, setScale, draw3D and end run in this order for every item, with colour and camera
        // matrices set before drawing.
        glText3D.begin(colorINT.getFRed(), colorINT.getFGreen(), colorINT.getFBlue(), colorINT.getFAlpha(), projectionMatrix, viewMatrix);
        // The item scale is multiplied by a fixed base, so a scale of 2 gives 0.36.
        glText3D.setScale(0.18f * scale);
        glText3D.draw3D(text, modelMatrix);
        glText3D.end();
    }

}
