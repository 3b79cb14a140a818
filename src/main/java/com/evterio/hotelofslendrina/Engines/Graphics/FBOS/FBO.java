/*
 * Wraps one GL framebuffer plus a renderbuffer used for depth, and keeps a static registry of weak
 * FBOReference entries so their GL names can be freed later. The constructor creates both objects,
 * sets the draw buffer list and registers an entry. bindFBO or bindMRTFBO then attach caller-owned
 * textures and set the viewport for each pass, and the static unbindFBO returns drawing to the
 * default framebuffer. GL names are released either at once by destroyImmediate or by a later
 * update call, which sweeps entries whose FBO was collected or flagged for destruction.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.FBOS;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_DEPTH_ATTACHMENT;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_LEQUAL;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_POLYGON_OFFSET_FILL;
import static android.opengl.GLES20.GL_RENDERBUFFER;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.GL_TEXTURE_2D;

import android.opengl.GLES30;
import android.opengl.GLES31;
import android.os.Build;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FBO {
    /**
     * Registry with one entry per constructed FBO; each method here locks on the list itself
     * before touching it.
     */
    public static final List<FBOReference> references=new ArrayList<>();
    /**
     * Scratch list that update fills and empties within a single call, so between calls it holds
     * nothing.
     */
    public static final List<FBOReference> toDeleteBuffers=new ArrayList<>();
    private final int[] fboId = new int[1];
    private final int[]renId = new int[1];
    private boolean hasDepth=false;
    private int width;
    private int height;
    /**
     * Set once by destroyImmediate; after that, binding or destroying again throws.
     */
    private boolean garbage;

    //deletes the GL objects of collected or destroyed FBOs
    public static void update(){
        // Locks the registry, then the scratch list, and works in two passes. The first pass picks
        // entries whose FBO was garbage-collected or flagged destroy. The second deletes their GL
        // names and removes those entries.
        synchronized (references){
            synchronized (toDeleteBuffers) {
                for (int i = 0; i < references.size(); i++) {
                    FBOReference ref=references.get(i);
                    if (!ref.validate() || ref.destroy) {
                        toDeleteBuffers.add(ref);
                    }
                }
                if(!toDeleteBuffers.isEmpty()){
                    for(int i=0; i<toDeleteBuffers.size(); i++) {
                        FBOReference ref = toDeleteBuffers.get(i);
                        // destroyImmediate sets both ids to -1 after deleting the names itself.
                        // Skipping them here keeps a name the driver may have handed out again
                        // from being deleted twice.
                        if (ref.renId >= 0) {
                            OGLES.glDeleteRenderbuffers(1, new int[]{ref.renId}, 0);
                        }
                        if (ref.fboId >= 0) {
                            OGLES.glDeleteFramebuffers(1, new int[]{ref.fboId}, 0);
                        }
                        ref.renId = 0;
                        ref.fboId = 0;
                        ref.destroy = true;
                    }
                    references.removeAll(toDeleteBuffers);
                    toDeleteBuffers.clear();
                }
            }
        }
    }
    /**
     * Empties both lists without any GL delete, so a later update frees nothing for FBOs created
     * before this call.
     */
    public static void lostContext(){
        synchronized (references){
            references.clear();
        }
        synchronized (toDeleteBuffers){
            toDeleteBuffers.clear();
        }
    }



    /**
     * framebuffersCount sets how many color attachments are enabled for drawing, and depth decides
     * whether the renderbuffer gets depth storage and is attached. It issues GL calls directly, so
     * it needs a current GL context.
     */
    public FBO(int width, int height, int framebuffersCount, boolean depth){
        this.hasDepth=depth;
        this.width=width;
        this.height=height;
        OGLES.glGenRenderbuffers(1,renId,0);
        // Bind the renderbuffer and set it up for depth
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, renId[0]);
        if(depth) {
            // Uses 32-bit float depth only on Android S or later when the loaded world's light
            // settings ask for high-definition rendering; otherwise it uses 24-bit. The &&
            // short-circuits, so WorldController.loadedWorld is read only on S and later.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S &&
                    WorldController.loadedWorld.getLigthSettings().highDefinitionRendering){
                OGLES.glRenderbufferStorage(GL_RENDERBUFFER, GLES31.GL_DEPTH_COMPONENT32F, width,height);
            }else{
                OGLES.glRenderbufferStorage(GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT24, width,height);
            }

        }
        //generate framebuffer
        OGLES.glGenFramebuffers(1, fboId, 0);
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER,fboId[0]);
        synchronized (references) {
            references.add(new FBOReference(this, fboId[0], renId[0]));
        }
        if(framebuffersCount>1){
            // For a count of 3, this gives GL_COLOR_ATTACHMENT0, +1 and +2. glDrawBuffers stores
            // the list on the bound framebuffer, so it stays in effect for every later bind. Below
            // GL 3.0 the call is skipped, and a count of 0 or less sets no draw buffers.
            int attachments[]=new int[framebuffersCount];
            for(int i=0; i<framebuffersCount; i++){
                attachments[i]= GL_COLOR_ATTACHMENT0+i;
            }
            if(Core.settingsController.engine.getOGLVersionFloat()>=3.0f)
                OGLES.glDrawBuffers(framebuffersCount,attachments,0);
        }else if(framebuffersCount==1){
            if(Core.settingsController.engine.getOGLVersionFloat()>=3.0f) {
                int attachments[] = {GL_COLOR_ATTACHMENT0};
                OGLES.glDrawBuffers(framebuffersCount, attachments, 0);
            }
        }
        if(depth) {
            // Attaches the renderbuffer as depth; a depth texture passed to bindFBO or bindMRTFBO
            // later replaces it at the same attachment point.
            OGLES.glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renId[0]);
        }
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, 0);
        OGLES.glClearDepthf(1.0f);//used for depth buffer clear
        // These enables and the blend function are context state rather than framebuffer state, so
        // they stay in force for all drawing after construction.
        OGLES.glEnable(GL_DEPTH_TEST);
        OGLES.glDepthFunc(GL_LEQUAL);
        OGLES.glEnable(GL_POLYGON_OFFSET_FILL);
        OGLES.glEnable(GL_BLEND);
        OGLES.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        // Leaves the default framebuffer bound, so a bind call must come before drawing into this
        // one.
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER,0);
    }

    /**
     * On every call, attaches frameBuffer at color attachment 0 and depthBuffer, if given, at the
     * depth attachment, then sets the viewport to frameWidth by frameHeight. A depth texture is
     * required when the FBO was built with depth and optional otherwise. A null depthBuffer leaves
     * whatever depth attachment is already there.
     */
    public void bindFBO(TextureInstance frameBuffer, TextureInstance depthBuffer, int frameWidth, int frameHeight){
        if(garbage){
            throw new RuntimeException("Can't bind a garbage FBO");
        }
        if(hasDepth && depthBuffer==null){
            throw new NullPointerException("Depth attach can't be null, when depth is enabled");
        }
        if(frameBuffer==null){
            throw new NullPointerException("color attach can't be null");
        }
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, renId[0]);
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER,fboId[0]);
        OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D,
                frameBuffer.getID(), 0);
        if(depthBuffer!=null) {
            OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D,
                    depthBuffer.getID(), 0);
        }
        OGLES.glViewport(0, 0, frameWidth, frameHeight);
    }



    /**
     * Attaches colorBuffers[i] at GL_COLOR_ATTACHMENT0+i, up to the device's draw buffer limit.
     * Attachments beyond colorBuffers.length keep whatever an earlier bind put there, and which of
     * them receive output follows the draw buffer list set in the constructor.
     */
    public void bindMRTFBO(int frameWidth, int frameHeight, TextureInstance depthBuffer, TextureInstance... colorBuffers){
        if(garbage){
            throw new RuntimeException("Can't bind a garbage FBO");
        }
        if(Core.settingsController.engine.getOGLVersionFloat()<3.0f){
            throw new UnsupportedOperationException("Multi target render frame buffer on requires OpenGL 3 or upper.");
        }
        if(colorBuffers.length>GPUPlatform.getMaxDrawBuffers()){
            throw new IllegalArgumentException("Framebuffer can't have more than "+GPUPlatform.getMaxDrawBuffers()+
                    " color attachments which is defined by device opengl implementation");
        }
        if(hasDepth && depthBuffer==null){
            throw new NullPointerException("Depth attach can't be null, when depth is enabled");
        }
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, renId[0]);
       OGLES.glBindFramebuffer(GL_FRAMEBUFFER,fboId[0]);
       for(int i=0; i<colorBuffers.length; i++){
           OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0+i, GL_TEXTURE_2D,
                   colorBuffers[i].getID(), 0);
       }
        if(depthBuffer!=null) {
            OGLES.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D,
                    depthBuffer.getID(), 0);
        }
       OGLES.glViewport(0, 0, frameWidth, frameHeight);
    }

    public void destroyImmediate(){
        if(garbage){
            throw new RuntimeException("Can't destroy a garbage FBO");
        }
        // garbage is set before the registry search, so this FBO can no longer be bound even if no
        // entry matches.
        garbage=true;
        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                FBOReference ref = references.get(i);
                if (ref != null && ref.validate()) {
                    FBO compare=ref.get();
                    if (compare == this) {
                        // Clearing the weak reference and setting destroy makes the next update
                        // drop this entry. The -1 ids keep update from deleting the names that are
                        // deleted just below.
                        ref.weakFBO = new WeakReference<>(null);
                        ref.destroy=true;
                        ref.renId=-1;
                        ref.fboId=-1;
                        break;
                    }
                }
            }
            OGLES.glBindFramebuffer(GL_FRAMEBUFFER, 0);
            OGLES.glBindRenderbuffer(GL_RENDERBUFFER, 0);
            OGLES.glDeleteRenderbuffers(1, renId, 0);
            OGLES.glDeleteFramebuffers(1, fboId, 0);
        }

    }
    /**
     * Rebinds the default framebuffer, clears the renderbuffer binding and sets the viewport to
     * the given size.
     */
    public static void unbindFBO(int frameWidth, int frameHeight){
        OGLES.glBindFramebuffer(GL_FRAMEBUFFER, 0);
        OGLES.glBindRenderbuffer(GL_RENDERBUFFER, 0);
        OGLES.glViewport(0, 0, frameWidth, frameHeight);
    }
}
