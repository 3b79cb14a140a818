/*
 * Wraps an engine frame buffer for scripts: bind, the color texture and the sizes pass through to
 * the current engine buffer, and resize swaps that buffer for a new one.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * An off-screen render target with one color texture and a depth buffer.
 */
@ClassCategory(cat = "Rendering")
public class FrameBuffer {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer instance;

    @IgnoreAutoComplete
    public FrameBuffer(com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer instance) {
        this.instance = instance;
    }

    public FrameBuffer(int width, int height) {
        this(new com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer(width, height));
    }

    /**
     * Draws go into this buffer from now on.
     */
    public void bind() {
        instance.bind();
    }

    public Texture getColorTexture() {
        // Handed back as the script-side texture through toJAVARuntime.
        return instance.getColorTexture().toJAVARuntime();
    }

    public int getMaxWidth() {
        return instance.getActiveWidth();
    }

    public int getMaxHeight() {
        return instance.getActiveHeight();
    }

    /**
     * Replaces the buffer by one of the new size; what it held is lost.
     */
    public void resize(int width, int height) {
        com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer old = instance;
        // The new buffer is made before the old one is deleted, so if making it throws, instance
        // still holds the old buffer, which has not been deleted.
        instance = new com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer(width, height);
        old.delete();
    }
}
