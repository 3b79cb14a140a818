/*
 * Holds the glyph texture id and the linked program handle that one font draws with, with the
 * program int wrapped in Program and read through getHandle. destroy deletes both through OGLES.
 * It must run on the GL thread, after the font's last draw.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

/**
 * The GL objects of one loaded font: its glyph texture and its text program.
 */
public class GLTextOGLPointers {

    /**
     * A linked GL program.
     */
    public static class Program {
        private final int handle;

        Program(int handle) {
            this.handle = handle;
        }

        public int getHandle() {
            return handle;
        }
    }

    public final Program program;
    public final int textureId;

    GLTextOGLPointers(int program, int textureId) {
        this.program = new Program(program);
        this.textureId = textureId;
    }

    /**
     * Frees the texture and the program; needs the GL thread.
     */
    public void destroy() {
        OGLES.glDeleteTextures(1, new int[]{textureId}, 0);
        OGLES.glDeleteProgram(program.getHandle());
    }
}
