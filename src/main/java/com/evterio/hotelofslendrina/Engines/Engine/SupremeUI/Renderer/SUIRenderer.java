/*
 * Draws the UI element tree once per GUI frame. preRender updates the root hierarchy's objects.
 * onGUI then measures the hierarchy bounds into BOUNDINGS, sizes SCREEN_W/SCREEN_H from the game
 * view rect, and refreshes the image and text screen matrices. It then walks the hierarchy
 * depth-first between the shader's beginDraw and endDraw. Images are drawn at once, while text
 * elements are only queued and drawn together afterwards by textRenderer. For an element under
 * masks, each mask is drawn in turn into the element's two framebuffers, each pass using the
 * previous result as its mask texture, and the last texture masks the element itself.
 * onSurfaceCreated must run before onGUI, because it creates ogl.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import JAVARuntime.FrameBuffer;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView.GameView;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.CircularMaskOptions;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIImageElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIMaskElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUITextElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIRenderHierarchy;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer.Shaders.SUIShader;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIHierarchyUtils;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIMatrixUtil;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Graphics.GraphicsEngine;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SUIRenderer {

    /**
     * Rewritten on every visible onGUI from the hierarchy bounds. x is the value passed to the
     * square-rect view matrix, and y - x is the ortho depth range used for mask passes.
     */
    public static final Vector2 BOUNDINGS = new Vector2();
    /**
     * Pixel size of the game view, for example 1920 screen pixels times a rect width of 0.5 gives
     * 960. SUITextRenderer.draw reads these statics when rendering text.
     */
    public static int SCREEN_W = 0;
    public static int SCREEN_H = 0;

    /**
     * Stays null until onSurfaceCreated runs.
     */
    private OGLES ogl;

    private final SUIRenderHierarchy rootHierarchy = new SUIRenderHierarchy(); //this one is for render.
    private final SUIImageRenderer imageRenderer = new SUIImageRenderer();
    private final SUITextRenderer textRenderer = new SUITextRenderer();

    private final SUIShader defaultShader = new SUIShader();

    private final float[] tmpViewMatrix = new float[16];
    private final float[] tmpOrthoMatrix = new float[16];

    /**
     * Reused for every masked element. Text elements therefore copy it rather than keep a
     * reference, because their drawing happens after later elements have overwritten it.
     */
    private final SUIMaskRenderInfo maskRenderInfo = new SUIMaskRenderInfo();
    private final CircularMaskOptions circularMaskOptions = new CircularMaskOptions();
    private final SUIHierarchyBoundingCalculator hierarchyBoundingCalculator = new SUIHierarchyBoundingCalculator();

    /**
     * A single shared rectangle-only mask. It is prepended to maskElementList when the first or
     * last mask is circular, or when there is only one mask.
     */
    private final SUIMaskElement fakeMask = new SUIMaskElement();
    private final List<SUIMaskElement> maskElementList = new LinkedList<>();

    /**
     * Draws nothing itself. It stores the matrices and mask state on the text element and queues
     * it, so all text is drawn after every image of the frame.
     */
    private final MaskListener textListener = new MaskListener() {
        @Override
        public void maskRender(SUIElement element, OGLES ogl, float[] cameraView, float[] cameraFrustum, SUIMaskRenderInfo maskRenderInfo, CircularMaskOptions options) {
            SUITextElement textElement = (SUITextElement)element;
            textElement.viewMatrix = cameraView;
            textElement.frustumMatrix = cameraFrustum;
            if (maskRenderInfo != null) {
                // Copies maskRenderInfo instead of keeping the shared instance, which the next
                // masked element will overwrite.
                textElement.maskRenderInfo.set(maskRenderInfo);
                textElement.enableMask = true;
            } else {
                textElement.enableMask = false;
            }
            textRenderer.textToRender.add(textElement);
        }

        @Override
        public void simpleRender(SUIElement element, OGLES ogl, float[] cameraView, float[] cameraFrustum) {
            SUITextElement textElement = (SUITextElement)element;
            textElement.viewMatrix = cameraView;
            textElement.frustumMatrix = cameraFrustum;
            textElement.enableMask = false;
            textRenderer.textToRender.add(textElement);

        }
    };

    /**
     * Draws at once. A null view or frustum selects the renderToScreen path, which is always the
     * case when called from onGUI.
     */
    private final MaskListener imageListener = new MaskListener() {
        @Override
        public void maskRender(SUIElement element, OGLES ogl, float[] cameraView, float[] cameraFrustum, SUIMaskRenderInfo maskRenderInfo, CircularMaskOptions options) {
            SUIImageElement imageElement = (SUIImageElement)element;
            if (cameraView == null || cameraFrustum == null) imageRenderer.renderToScreen(imageElement, ogl, maskRenderInfo, true, options); else imageRenderer.render(imageElement, ogl, cameraView, cameraFrustum, maskRenderInfo, true, options);
        }

        @Override
        public void simpleRender(SUIElement element, OGLES ogl, float[] cameraView, float[] cameraFrustum) {
            SUIImageElement imageElement = (SUIImageElement)element;
            if (cameraView == null || cameraFrustum == null) imageRenderer.renderToScreen(imageElement, ogl, true); else imageRenderer.render(imageElement, ogl, cameraView, cameraFrustum, true);
        }
    };

    public void onSurfaceCreated() {
        ogl = new OGLES2(null);
        // Asks the GL wrapper to ignore attribute exceptions.
        ogl.setIgnoreAttributeException(true);
        defaultShader.onSurfaceCreated();
    }


    public void preRender() {
        //Update objects first then draw them.
        SUIObjectUpdater.updateWorld(rootHierarchy);
    }

    public void onCamera(Camera camera, FrameBuffer cameraFrameBuffer, float[] view, float[] frustum) {

    }

    /**
     * Does nothing unless the game view exists and is visible.
     */
    public void onGUI() {
        if (GameView.staticCalls == null) {
            return;
        }
        if (!GameView.staticCalls.isVisible()) {
            return;
        }
        Profile profile = null; if (ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("Calculate");

        Vector2 bounds = hierarchyBoundingCalculator.calculateHierarchyBounding(rootHierarchy);
        BOUNDINGS.set(bounds);

        PercentageRect rect = GameView.staticCalls.getRect();
        // The int cast truncates fractional pixels.
        SCREEN_W = (int)(Screen.getWidth() * rect.getW());
        SCREEN_H = (int)(Screen.getHeight() * rect.getH());

        imageRenderer.calculateScreenMatrix(rect, bounds);
        // The text renderer recomputes its matrices only when the rect pixels or the bounds
        // changed since its last call.
        textRenderer.calculateScreenMatrix(rect, bounds);
        ProfilerV2.pop(profile);

        Profile profile1 = null; if (ProfilerV2.isActive()) profile1 = ProfilerV2.pushProfile("Elements");

        defaultShader.beginDraw(ogl);

        drawHierarchy(rootHierarchy);

        defaultShader.endDraw(ogl);

        ProfilerV2.pop(profile1);

        Profile profile2 = null; if (ProfilerV2.isActive()) profile2 = ProfilerV2.pushProfile("Texts");
        // A null camera disables text filtering. draw also empties the text queue, so each queued
        // element is drawn once.
        textRenderer.draw(null);
        ProfilerV2.pop(profile2);

    }



    /**
     * Enables normal blending for the whole pass. It starts the recursion with null matrices,
     * framebuffer and camera, so images take the renderToScreen path and no camera filter applies.
     */
    private void drawHierarchy(SUIRenderHierarchy hierarchy) {
        BlendUtils.setNormalBlend();
        BlendUtils.enableBlend();

        drawHierarchy(hierarchy, null, null, null, null);
    }

    /**
     * Sorts hierarchy.elements in place by ascending layer, so lower layers draw first. The sort
     * is stable, so equal layers keep their order. A null counts as layer 99999.
     */
    private void drawHierarchy(SUIRenderHierarchy hierarchy, float[] cameraView, float[] cameraFrustum, FrameBuffer cameraFrameBuffer, Camera camera) {
        // Null elements are sorted to the end
        Collections.sort(hierarchy.elements, (first, second) -> Float.compare(first != null ? first.getLayer() : 99999, second != null ? second.getLayer() : 99999 ));
        for (int i = 0; i < hierarchy.elements.size(); i++) {
            SUIElement suiElement = hierarchy.elements.get(i);
            if (suiElement != null) {
                boolean render = true;
                if (camera != null && !camera.filterEditorSupremeUI(suiElement)) render = false;
                if (render) {
                    // Elements that are neither image nor text are skipped.
                    if (suiElement instanceof SUIImageElement) {
                        SUIImageElement imageElement = (SUIImageElement) suiElement;
                        applyMask(imageElement, hierarchy, cameraView, cameraFrustum, cameraFrameBuffer, imageListener);

                    } else if (suiElement instanceof SUITextElement) {
                        SUITextElement textElement = (SUITextElement) suiElement;
                        applyMask(textElement, hierarchy, cameraView, cameraFrustum, cameraFrameBuffer, textListener);
                    }
                }
            }
        }

        // Child hierarchies are drawn only after all of this hierarchy's own elements, so they
        // appear above them.
        for (int i = 0; i < hierarchy.childHierarchies.size(); i++) {
            SUIRenderHierarchy child = hierarchy.childHierarchies.get(i);
            drawHierarchy(child, cameraView, cameraFrustum, cameraFrameBuffer, camera);
        }
    }

    /**
     * Collects the masks for currentHierarchy and draws the element through them. With no masks,
     * the plain path is used. Otherwise the masks are chained through FBA/FBB, and the listener
     * receives maskRenderInfo holding the final mask texture.
     */
    private void applyMask(SUIElement element, SUIRenderHierarchy currentHierarchy,
                           float[] cameraView, float[] cameraFrustum, FrameBuffer cameraFrameBuffer, MaskListener maskListener) {
        // Cleared per element, because the list is shared across calls.
        maskElementList.clear();

        SUIHierarchyUtils.invertMasksSearch(currentHierarchy, maskElementList);

        if (maskElementList.isEmpty()) {
            maskListener.simpleRender(element, ogl, cameraView, cameraFrustum);
        } else {
            try {

                if (!maskElementList.isEmpty()) {
                    SUIMaskElement firstMask = maskElementList.get(0);
                    SUIMaskElement lastMask = maskElementList.get(maskElementList.size() - 1);

                    // Ensures the chain starts with a plain rectangle. For example, a single
                    // rectangular mask A becomes [fake(A's rect), A], and a circular C followed by
                    // B becomes [fake(C's rect), C, B].
                    if (firstMask.circular != null || lastMask.circular != null) {
                        SUIMaskElement m = maskElementList.get(0);
                        maskElementList.add(0, fakeMask);
                        fakeMask.circular = null;
                        fakeMask.texture = null;
                        fakeMask.copyRectFrom(m);
                        fakeMask.updateWithoutBorder();
                    } else if (maskElementList.size() == 1) {
                        SUIMaskElement m = maskElementList.get(0);
                        maskElementList.add(0, fakeMask);
                        fakeMask.circular = null;
                        fakeMask.texture = null;
                        fakeMask.copyRectFrom(m);
                        fakeMask.updateWithoutBorder();
                    }
                }

                if (cameraFrameBuffer != null) GraphicsEngine.bindUIFBO();

                FrameBuffer FBA = element.getFBA();
                FrameBuffer FBB = element.getFBB();
                FrameBuffer cFrameBuffer = FBA;
                boolean switched = false;

                // The view and ortho matrices below are built from the element's own bounding
                // rect, so mask passes are drawn in the element's space.
                maskRenderInfo.setRect(element);

                float[] viewM = tmpViewMatrix;
                SUIMatrixUtil.calculateViewMatrixForSquareRect(viewM, element.getBoundingX(), element.getBoundingY(), element.getBoundingW(), element.getBoundingH(), BOUNDINGS.x);

                SUIMatrixUtil.calculateOrthoMatrixForRect(tmpOrthoMatrix, element.getBoundingW(), element.getBoundingH(), BOUNDINGS.y - BOUNDINGS.x);
                // First step - Establish First Mask or Root Mask.

                cFrameBuffer.bind();
                // The root pass clears to opaque green, while later passes clear to fully
                // transparent.
                ogl.clearColor(0, 1.0f, 0, 1.0f);
                ogl.clearColorDepthBuffer();

                SUIMaskElement m = maskElementList.get(0);
                // The first mask is drawn without any mask texture.
                maskRenderInfo.maskTexture = null;

                if (m.circular != null) {
                    // The circle centre is the bounding centre truncated to int. For example, x 10
                    // and w 25 give 10 + 12.5 = 22.5, which becomes 22.
                    m.circular.centerX = (int)(m.getBoundingX() + ((float)m.getBoundingW()/2f));
                    m.circular.centerY = (int)(m.getBoundingY() + ((float)m.getBoundingH()/2f));
                }

                imageRenderer.render(m, ogl, viewM, tmpOrthoMatrix, maskRenderInfo, false, m.circular);

                // The root mask's result becomes the mask for the next pass.
                maskRenderInfo.maskTexture = cFrameBuffer.getColorTexture().instance;

                // Each following mask is drawn into the other buffer, using the previous result as its mask
                for (int i = 1; i < maskElementList.size(); i++) {
                    // Alternates the target so no pass reads the buffer it writes: i=1 draws into
                    // FBB, i=2 into FBA, and i=3 into FBB.
                    switched = !switched;
                    FrameBuffer mFrameBuffer = switched ? FBB : FBA;

                    mFrameBuffer.bind();

                    ogl.clearColor(0, 0, 0, 0f);
                    ogl.clearColorDepthBuffer();

                    m = maskElementList.get(i);

                    if (m.circular != null) {
                        m.circular.centerX = (int)(m.getBoundingX() + ((float)m.getBoundingW()/2f));
                        m.circular.centerY = (int)(m.getBoundingY() + ((float)m.getBoundingH()/2f));
                    }

                    imageRenderer.render(m, ogl, viewM, tmpOrthoMatrix, maskRenderInfo, false, m.circular);

                    maskRenderInfo.maskTexture = mFrameBuffer.getColorTexture().instance;
                }

                // Restores the drawing target: the camera buffer if given, otherwise the UI FBO,
                // which is always the case from onGUI.
                if (cameraFrameBuffer != null)
                    cameraFrameBuffer.bind();
                else GraphicsEngine.bindUIFBO();

                // Options are null, so circular settings apply only to the mask passes, not to the
                // element.
                maskListener.maskRender(element, ogl, cameraView, cameraFrustum, maskRenderInfo, null);

            } catch (TextureException e) {
                // A TextureException from any step is only printed, and drawing continues with the
                // next element.
                e.printStackTrace();
            }
        }
    }

}
