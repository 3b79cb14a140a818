/*
 * Extends OGLES without adding members, and builds with the same camera argument.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Drawing on OpenGL ES 2.
 */
@ClassCategory(cat = "Rendering")
public class OGLES2 extends OGLES {

    @IgnoreAutoComplete
    public OGLES2(Camera camera) {
        super(camera);
    }
}
