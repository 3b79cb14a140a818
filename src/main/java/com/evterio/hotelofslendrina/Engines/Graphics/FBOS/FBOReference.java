/*
 * Pairs a weak reference to an FBO with the GL framebuffer and renderbuffer names it created, so
 * FBO.update can free those names after the FBO itself has been collected.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.FBOS;

import java.lang.ref.WeakReference;

public class FBOReference {
    public WeakReference<FBO> weakFBO=null;
    public int fboId=0;
    public int renId=0;
    public boolean destroy=false;

    public FBOReference(FBO fbo, int fboId, int renId){
        this.weakFBO=new WeakReference<>(fbo);
        this.fboId=fboId;
        this.renId=renId;
    }

    public boolean validate() {
        return weakFBO.get() != null;
    }
    public FBO get(){
        return weakFBO.get();
    }
}
