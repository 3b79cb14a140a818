/*
 * Holds a Font weakly together with the GL pointers taken from its GLText at construction, so the
 * pointers can be destroyed after the Font is collected. The constructor requires the font to have
 * a GLText already. validate and weakTest perform the same check.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender;

import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib.GLTextOGLPointers;

import java.lang.ref.WeakReference;

public class FontReference {

    public WeakReference<Font> weak = null;
    public GLTextOGLPointers pointers;

    public FontReference(Font font){
        weak = new WeakReference<>(font);

        pointers = font.getGlText().getOglPointers();
    }

    public boolean validate(){
        return weak.get() != null;
    }

    public boolean weakTest(){
        return weak.get() != null;
    }

    public Font get(){
        return weak.get();
    }
}
