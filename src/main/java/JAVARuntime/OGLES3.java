/*
 * Extends OGLES2 without adding members, so every call still goes through the GLES20 entry points
 * of OGLES.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Drawing on OpenGL ES 3.
 */
@ClassCategory(cat = "Rendering")
public class OGLES3 extends OGLES2 {

    @IgnoreAutoComplete
    public OGLES3(Camera camera) {
        super(camera);
    }
}
