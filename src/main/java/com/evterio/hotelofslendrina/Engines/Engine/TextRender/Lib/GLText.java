/*
 * Renders ASCII text in OpenGL ES 2.0 from a glyph atlas that load paints once with an Android
 * Paint and uploads as an alpha texture, together with a small shader program. begin binds the
 * program, the color and the atlas, and stores projection times view. Each draw call then builds a
 * model matrix, fills the shared position and uv buffers with one textured quad per character, and
 * issues a single glDrawArrays. end disables the vertex attributes. The buffers and matrices are
 * reused between calls, so one instance serves one draw at a time, and load must succeed before
 * begin is called.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws text with a font rendered once into a glyph texture (the printable ASCII characters, 32
 * to 126, one cell each). Use begin, any draws, then end.
 */
public class GLText {

    /**
     * CHAR_COUNT is 96: the 95 printable characters plus one last cell, CHAR_UNKNOWN at index 95,
     * used for every character outside that range.
     */
    private static final int CHAR_START = 32, CHAR_END = 126, CHAR_COUNT = CHAR_END - CHAR_START + 2;
    private static final int CHAR_UNKNOWN = CHAR_COUNT - 1;
    /**
     * Longest text drawn in one call. The direct buffers hold 6 vertices per character, with 3
     * position floats and 2 uv floats each, at 4 bytes per float.
     */
    private static final int MAX_CHARS = 256;

    /**
     * Passes the clip position on so the fragment shader can find the screen point at which to
     * sample the mask.
     */
    private static final String VERTEX =
            "uniform mat4 u_MVPMatrix;\n" +
            "attribute vec3 a_position;\n" +
            "attribute vec2 a_uv;\n" +
            "varying vec2 v_uv;\n" +
            "varying vec4 v_screen;\n" +
            "void main() {\n" +
            "    v_uv = a_uv;\n" +
            "    gl_Position = u_MVPMatrix * vec4(a_position, 1.0);\n" +
            "    v_screen = gl_Position;\n" +
            "}\n";
    /**
     * Glyph coverage is the atlas alpha scaled into u_color. When u_enableMask is above 0.5, the
     * clip position is divided by w and mapped from -1..1 to 0..1 to sample the mask's alpha at
     * that screen point.
     */
    private static final String FRAGMENT =
            "precision mediump float;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform sampler2D u_maskTexture;\n" +
            "uniform vec4 u_color;\n" +
            "uniform float u_enableMask;\n" +
            "varying vec2 v_uv;\n" +
            "varying vec4 v_screen;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(u_texture, v_uv).a * u_color;\n" +
            "    if (u_enableMask > 0.5) {\n" +
            "        vec2 p = (v_screen.xy / v_screen.w) * 0.5 + 0.5;\n" +
            "        color.a *= texture2D(u_maskTexture, p).a;\n" +
            "    }\n" +
            "    gl_FragColor = color;\n" +
            "}\n";

    /**
     * Advance of each character cell, in font pixels (index: character - 32; the last one is for
     * characters outside the range).
     */
    public final float[] charWidths = new float[CHAR_COUNT];
    /**
     * Line height in font pixels: the ceiling of |bottom| + |top| from the font metrics.
     */
    public float charHeight;
    /**
     * Extra space between characters.
     */
    public float spaceX;
    public GLTextOGLPointers oglPointers;

    /**
     * Atlas layout set by load: the cell size in pixels including padding, the number of cells per
     * row, and the side of the square texture.
     */
    private int cellWidth, cellHeight, columns, textureSize;
    /**
     * Multiplies every size: cell quads, advances, spacing and line height.
     */
    private float scale = 1f;
    /**
     * Projection times view, fixed at begin. drawText multiplies it by model for each draw.
     */
    private final float[] viewProjection = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];
    private final FloatBuffer positions = ByteBuffer.allocateDirect(MAX_CHARS * 6 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer uvs = ByteBuffer.allocateDirect(MAX_CHARS * 6 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Attribute locations from the linked program, used by begin, end and drawText.
     */
    private int positionLocation, uvLocation;

    /**
     * Reads a TrueType font and renders its glyphs at size pixels (with padding around each).
     * Needs the GL thread. False when the font can't be read.
     */
    public boolean load(InputStream fontStream, int size, int padX, int padY) {
        Typeface typeface;
        File temp = null;
        // Typeface.createFromFile needs a file path, so the stream is copied to a temporary file
        // first. That file is deleted in finally, after the typeface is built.
        try {
            temp = File.createTempFile("font", ".ttf");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = fontStream.read(buffer)) > 0) out.write(buffer, 0, read);
            }
            typeface = Typeface.createFromFile(temp);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (temp != null) temp.delete();
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(0xffffffff);
        paint.setTypeface(typeface);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        charHeight = (float) Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));
        float maxWidth = 0;
        char[] one = new char[1];
        float[] width = new float[1];
        // Measures 96 slots, where the last slot takes the width of a space. The widest of all of
        // them sets the cell width.
        for (int c = CHAR_START; c <= CHAR_END + 1; c++) {
            one[0] = c <= CHAR_END ? (char) c : ' ';
            paint.getTextWidths(one, 0, 1, width);
            charWidths[c - CHAR_START] = width[0];
            maxWidth = Math.max(maxWidth, width[0]);
        }
        // The max with 1 keeps cells non-empty for a zero-size font. Example: a widest glyph of 30
        // with padX 2 gives cellWidth 34.
        cellWidth = Math.max(1, (int) maxWidth + 2 * padX);
        cellHeight = Math.max(1, (int) charHeight + 2 * padY);
        int cell = Math.max(cellWidth, cellHeight);
        textureSize = 256;
        while ((textureSize / cell) * (textureSize / cell) < CHAR_COUNT) textureSize *= 2;
        // Columns are counted with cellWidth, and drawText splits each index the same way, with
        // index % columns and index / columns, to find a glyph's cell.
        columns = textureSize / cellWidth;

        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        // ALPHA_8 keeps only coverage. Erasing to 0 makes the empty space in each cell
        // transparent.
        bitmap.eraseColor(0);
        for (int c = CHAR_START; c <= CHAR_END + 1; c++) {
            int index = c - CHAR_START;
            float x = (index % columns) * cellWidth + padX;
            // metrics.top is negative because it lies above the baseline, so subtracting it lowers
            // the baseline until the glyph's top lands padY below the top of the cell.
            float y = (index / columns) * cellHeight + padY - metrics.top;
            // The unknown slot is painted as '?'.
            one[0] = c <= CHAR_END ? (char) c : '?';
            canvas.drawText(one, 0, 1, x, y, paint);
        }

        int[] texture = new int[1];
        OGLES.glGenTextures(1, texture, 0);
        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Linear filtering suits scaled text. Clamping stops edge samples from wrapping to the
        // opposite side of the atlas.
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding keeps the atlas from staying bound for later GL calls. The bitmap is not
        // needed once it is uploaded.
        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();

        int program = OGLES.glCreateProgram();
        OGLES.glAttachShader(program, OGLES.loadVertexShader(VERTEX));
        OGLES.glAttachShader(program, OGLES.loadFragmentShader(FRAGMENT));
        OGLES.glLinkProgram(program);
        // Looked up once here; begin, end and drawText rely on these locations.
        positionLocation = OGLES.glGetAttribLocation(program, "a_position");
        uvLocation = OGLES.glGetAttribLocation(program, "a_uv");
        oglPointers = new GLTextOGLPointers(program, texture[0]);
        return true;
    }

    public GLTextOGLPointers getOglPointers() {
        return oglPointers;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Starts drawing with the color and camera matrices.
     */
    public void begin(float red, float green, float blue, float alpha, float[] projectionMatrix, float[] viewMatrix) {
        // Kept for all draws until the next begin; the model part is added per draw.
        Matrix.multiplyMM(viewProjection, 0, projectionMatrix, 0, viewMatrix, 0);
        int program = oglPointers.program.getHandle();
        OGLES.glUseProgram(program);
        OGLES.glUniform4f(OGLES.glGetUniformLocation(program, "u_color"), red, green, blue, alpha);
        // The atlas sits on texture unit 0, which u_texture is set to sample.
        OGLES.glActiveTexture(GLES20.GL_TEXTURE0);
        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, oglPointers.textureId);
        OGLES.glUniform1i(OGLES.glGetUniformLocation(program, "u_texture"), 0);
        OGLES.glEnableVertexAttribArray(positionLocation);
        OGLES.glEnableVertexAttribArray(uvLocation);
    }

    public void end() {
        // Pairs with the enable calls in begin. The program and the texture stay bound.
        OGLES.glDisableVertexAttribArray(positionLocation);
        OGLES.glDisableVertexAttribArray(uvLocation);
        OGLES.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Draws text in the plane of the model matrix, from its origin downwards.
     */
    public void draw3D(String text, float[] modelMatrix) {
        // Copied so the caller's array is not kept. A startY of -charHeight*scale puts the top of
        // the line at the model origin.
        System.arraycopy(modelMatrix, 0, model, 0, 16);
        drawText(text, 0f, -charHeight * scale);
    }

    /**
     * The nine aligned draws differ only in their fractions: left, center and right are alignX 0,
     * 0.5 and 1; top, middle and bottom are alignY 1, 0.5 and 0.
     */
    public void drawTopLeft(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 0f, 1f);
    }

    public void drawTopCenter(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 0.5f, 1f);
    }

    public void drawTopRight(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 1f, 1f);
    }

    public void drawMiddleLeft(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 0f, 0.5f);
    }

    public void drawMiddleCenter(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 0.5f, 0.5f);
    }

    public void drawMiddleRight(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 1f, 0.5f);
    }

    public void drawBottomLeft(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 0f, 0f);
    }

    public void drawBottomCenter(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 0.5f, 0f);
    }

    public void drawBottomRight(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h) {
        drawAligned(text, x, y, z, rx, ry, rz, w, h, 1f, 0f);
    }

    /**
     * Places the text in the box x, y, w, h (y up), at horizontal fraction alignX and vertical
     * fraction alignY of the free space, turned by rx, ry, rz degrees around the box's corner.
     */
    private void drawAligned(String text, int x, int y, int z, float rx, float ry, float rz, int w, int h, float alignX, float alignY) {
        Matrix.setIdentityM(model, 0);
        // The translation comes first, so the rotations, applied X then Y then Z, act in the
        // translated frame.
        Matrix.translateM(model, 0, x, y, z);
        if (rx != 0) Matrix.rotateM(model, 0, rx, 1, 0, 0);
        if (ry != 0) Matrix.rotateM(model, 0, ry, 0, 1, 0);
        if (rz != 0) Matrix.rotateM(model, 0, rz, 0, 0, 1);
        float textWidth = width(text), textHeight = charHeight * scale;
        // Example: with w 200 and text 80 wide, alignX 0.5 starts at 60. alignY 1 puts the text's
        // top at the box top, and alignY 0 puts its bottom at the box bottom.
        drawText(text, (w - textWidth) * alignX, (h - textHeight) * alignY);
    }

    private float width(String text) {
        float length = 0;
        for (int i = 0; i < text.length(); i++) length += charWidths[index(text.charAt(i))] * scale;
        // Spacing only goes between characters. Example: widths 10 and 12 with spaceX 2 and scale
        // 1 give 24.
        if (text.length() > 1) length += (text.length() - 1) * spaceX * scale;
        return length;
    }

    private static int index(char c) {
        // Maps a character to its atlas slot and sends everything outside 32 to 126 to
        // CHAR_UNKNOWN.
        return c >= CHAR_START && c <= CHAR_END ? c - CHAR_START : CHAR_UNKNOWN;
    }

    private void drawText(String text, float startX, float startY) {
        // Characters past MAX_CHARS are not drawn, since the buffers hold no more.
        int count = Math.min(text.length(), MAX_CHARS);
        // clear resets position and limit, so this call overwrites the vertices of the previous
        // text.
        positions.clear();
        uvs.clear();
        float x = startX;
        float h = cellHeight * scale;
        for (int i = 0; i < count; i++) {
            int index = index(text.charAt(i));
            // Finds the cell's origin in the atlas as a 0..1 fraction. Example: index 33 with 12
            // columns, a 34x40 cell and a 512 atlas is column 9, row 2, so u0 = 306/512 and v0 =
            // 80/512.
            float u0 = (float) ((index % columns) * cellWidth) / textureSize;
            float v0 = (float) ((index / columns) * cellHeight) / textureSize;
            float u1 = u0 + (float) cellWidth / textureSize;
            float v1 = v0 + (float) cellHeight / textureSize;
            float w = cellWidth * scale;
            // The v values are swapped because bitmap rows run downward while quad y runs upward;
            // without the swap, glyphs would show upside down. Each quad is a full cell wide,
            // padding included.
            quad(x, startY, x + w, startY + h, u0, v1, u1, v0);
            // The pen moves by the glyph's advance plus spaceX, not by the cell width, so padded
            // cells overlap.
            x += (charWidths[index] + spaceX) * scale;
        }
        // Rewinds both buffers so GL reads from the first vertex.
        positions.position(0);
        uvs.position(0);
        Matrix.multiplyMM(mvp, 0, viewProjection, 0, model, 0);
        int program = oglPointers.program.getHandle();
        OGLES.glUniformMatrix4fv(OGLES.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvp, 0);
        OGLES.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, positions);
        OGLES.glVertexAttribPointer(uvLocation, 2, GLES20.GL_FLOAT, false, 0, uvs);
        // Draws six vertices per character, as the two triangles written by quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count * 6);
    }

    private void quad(float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1) {
        // Writes triangles (x0,y0),(x1,y0),(x1,y1) and (x0,y0),(x1,y1),(x0,y1), all at z 0. The
        // uvs follow the same corner order.
        positions.put(x0).put(y0).put(0).put(x1).put(y0).put(0).put(x1).put(y1).put(0);
        positions.put(x0).put(y0).put(0).put(x1).put(y1).put(0).put(x0).put(y1).put(0);
        uvs.put(u0).put(v0).put(u1).put(v0).put(u1).put(v1);
        uvs.put(u0).put(v0).put(u1).put(v1).put(u0).put(v1);
    }
}
