/*
 * Draws the 2D GUI texts queued for the current frame using GLText. preRender builds view and
 * orthographic matrices for the game view's screen rect, with a depth range set above the highest
 * queued layer. render then draws each queued text with its own font, or with the default font as
 * a fallback, and empties the queue, so elements must be added again every frame. renderText
 * starts GLText with the chosen colour and matrices, scales by 0.18 times the text scale, and
 * draws according to the alignment. It then sets the mask and screen-mask shader uniforms and
 * calls end.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender;

import JAVARuntime.Color;
import JAVARuntime.GUIText;
import JAVARuntime.Quaternion;

import com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.PercentageRect;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.GameView.GameView;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer.SUIMaskRenderInfo;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIMatrixUtil;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib.GLText;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer2D {

    /**
     * add and remove lock this list, but calculateScreenMatrix and render iterate it without that
     * lock.
     */
    private static final List<GUIText> textElements = new ArrayList<>();

    /**
     * Shared default matrices, used by renderText whenever the caller passes no matrices of its
     * own.
     */
    private static final float[] mPMatrix = new float[16];
    private static final float[] mVMatrix = new float[16];

    private static int sw, sh;
    private static int tmpSW, tmpSH;
    private static int tmpSX, tmpSY;
    /**
     * The last rect and depth used to build the matrices, compared on each call to skip
     * recomputing them.
     */
    private static int lcsx, lcsy, lcsw, lcsh;
    private static float lcrd;

    public static void add(GUIText text3DRender){
        synchronized (textElements){
            textElements.add(text3DRender);
        }
    }

    public static void remove(GUIText text3DRender){
        synchronized (textElements){
            textElements.remove(text3DRender);
        }
    }

    public static void preRender(){
        // With no game view the matrices keep their previous values.
        if (GameView.staticCalls == null) return;

        calculateScreenMatrix(GameView.staticCalls.getRect());
    }

    public static void calculateScreenMatrix(PercentageRect rect){
        sw = Screen.getWidth();
        sh = Screen.getHeight();
        // The rect holds fractions of the screen. For example, a width of 1080 with rect width 0.5
        // gives tmpSW 540.
        tmpSW = (int) (Screen.getWidth() * rect.getW());
        tmpSH = (int) (Screen.getHeight() * rect.getH());
        tmpSX = (int) (Screen.getWidth() * rect.getX());
        tmpSY = (int) (Screen.getHeight() * rect.getY());

        float rd = 0;
        // rd becomes the highest layer among texts that are non-null, never below 0, and 10 is
        // then added. For example, layers 3 and 7 give rd 17.
        for (int x = 0; x < textElements.size(); x++){
            GUIText guiText = textElements.get(x);
            if (guiText == null) continue;

            String text = guiText.getText();
            if (text == null) continue;

            if (guiText.getLayer() >= rd)
                rd = guiText.getLayer();
        }

        rd+=10;

        // Matrices are rebuilt only when the viewport rect or rd changes. The last rd starts at
        // 0 and rd is at least 10, so the first call always builds the matrices.
        if (lcsx != tmpSX || lcsy != tmpSY || lcsw != tmpSW || lcsh != tmpSH || lcrd != rd){
            SUIMatrixUtil.calculateViewMatrixForScreenRect(mVMatrix, tmpSX, tmpSY, tmpSW, tmpSH, rd);
            SUIMatrixUtil.calculateOrthoMatrixForRect(mPMatrix, sw, sh, rd);
            lcrd = rd;
            lcsx = tmpSX;
            lcsy = tmpSY;
            lcsw = tmpSW;
            lcsh = tmpSH;
        }
    }

    public static void render(){
        Profile profile = null;
        if (ProfilerV2.isActive()){
            profile = ProfilerV2.pushProfile("Render 2d texts");
        }

        for (int x = 0; x < textElements.size(); x++){
            GUIText guiText = textElements.get(x);

            if (guiText == null) continue;

            Font font = guiText.getFont();

            // Falls back to default_25 when the text has no font or its font is not loaded yet. If
            // the default is not loaded either, the text is skipped for this frame.
            if (font == null || !font.isLoaded())
                font = Engine.fontController.default_25;

            if (!font.isLoaded()) continue;

            String text = guiText.getText();

            if (text == null) continue;

            renderText(font, text, guiText.getAlignment(), guiText.getScale(), guiText.getColor(),
                    guiText.getX(), guiText.getY() + guiText.getHeight(), guiText.getLayer(), guiText.getWidth(),
                    guiText.getHeight(), guiText.getRotation(), false, 0, 0);
        }

        // Emptied after drawing, so a text not added again before the next frame is not drawn.
        textElements.clear();
        ProfilerV2.pop(profile);
    }

    public static void renderText(Font font, String str, GUIText.Alignment alignment, float scale, Color color, int x, int y, int z, int w, int h
            , Quaternion rot, boolean screenMask, int screenW, int screenH){
        // Passing null for the mask and matrices makes this path use the shared matrices with
        // masking turned off.
        renderText(font, str, alignment, scale, color, x, y, z, w, h, rot, null, null,
                null, screenMask, screenW, screenH);
    }

    public static void renderText(Font font, String str, GUIText.Alignment alignment, float scale, Color color, int x, int y, int z, int w, int h
            , Quaternion rot, SUIMaskRenderInfo maskRenderInfo, float[] viewMatrix, float[] frustumMatrix, boolean screenMask, int screenW, int screenH){
        // Requires a font whose GLText already exists.
        GLText glText = font.getGlText();

        /*
         * Begin setup text
         */
        if (viewMatrix != null && frustumMatrix != null){
            glText.begin(color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha(), frustumMatrix, viewMatrix);
        }else {
            glText.begin(color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha(), mPMatrix, mVMatrix);
        }
        glText.setScale(.18f*scale);

        float rx = 0, ry = 0, rz = 0;
        // Only the quaternion's x, y and z components are passed on, and a null rotation draws
        // with all three set to 0.
        if (rot != null){
            rx = rot.getX();
            ry = rot.getY();
            rz = rot.getZ();
        }

        /*
         * Start draws the text.
         */
        switch (alignment) {
            case TopLeft: glText.drawTopLeft(str, x, y, z, rx, ry, rz, w, h); break;
            case TopCenter: glText.drawTopCenter(str, x, y, z, rx, ry, rz, w, h); break;
            case TopRight: glText.drawTopRight(str, x, y, z, rx, ry, rz, w, h); break;

            case MiddleLeft: glText.drawMiddleLeft(str, x, y, z, rx, ry, rz, w, h); break;
            case MiddleCenter: glText.drawMiddleCenter(str, x, y, z, rx, ry, rz, w, h); break;
            case MiddleRight: glText.drawMiddleRight(str, x, y, z, rx, ry, rz, w, h); break;

            case BottomLeft: glText.drawBottomLeft(str, x, y, z, rx, ry, rz, w, h); break;
            case BottomCenter: glText.drawBottomCenter(str, x, y, z, rx, ry, rz, w, h); break;
            case BottomRight: glText.drawBottomRight(str, x, y, z, rx, ry, rz, w, h); break;
            // An alignment not listed here draws nothing, but the uniforms are still set and end
            // is still called.
            default: {}
        }

        /*
         * Set the mask and screen mask uniforms of the text shader.
         */
        final int SHADER_TEXTURE_QUANTITY = 1;
        // The mask uniforms are written after the draw calls and before end. Each uniform location
        // is looked up by name on every call.
        int mProgram = glText.oglPointers.program.getHandle();

        if (maskRenderInfo != null){
            OGLES.glUniform1f(OGLES.glGetUniformLocation(mProgram, "u_enableMask"), 1f);
            OGLES.glUniform4f(OGLES.glGetUniformLocation(mProgram, "u_maskRect"), maskRenderInfo.x, maskRenderInfo.y, maskRenderInfo.w, maskRenderInfo.h);
            // The mask sampler is pointed at texture unit 1, and that unit is activated so the
            // bind below lands on it.
            OGLES.glUniform1i(OGLES.glGetUniformLocation(mProgram, "u_maskTexture"), SHADER_TEXTURE_QUANTITY);
            OGLES.glActiveTexture(OGLES.GL_TEXTURE0 + SHADER_TEXTURE_QUANTITY);

            // A missing or unrenderable mask texture is replaced by the white texture.
            if (maskRenderInfo.maskTexture != null && maskRenderInfo.maskTexture.isRenderable()){
                maskRenderInfo.maskTexture.bind();
            }else {
                TextureManager.whiteTexture.bind();
            }
        }else {
            OGLES.glUniform1f(OGLES.glGetUniformLocation(mProgram, "u_enableMask"), 0f);
        }

        if (screenMask){
            // The screen mask rect starts at the origin and takes the caller's width and height.
            OGLES.glUniform4f(OGLES.glGetUniformLocation(mProgram, "u_screenRect"), 0, 0, screenW, screenH);
            OGLES.glUniform1f(OGLES.glGetUniformLocation(mProgram, "u_enableScreenMask"), 1f);
        }else {
            OGLES.glUniform1f(OGLES.glGetUniformLocation(mProgram, "u_enableScreenMask"), 0f);
        }

        // Closes the begin call made at the start of this method.
        glText.end();
    }

}
