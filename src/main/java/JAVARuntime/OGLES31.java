/*
 * Extends OGLES3 with no new members; drawing behaves as in OGLES, and only the type differs.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Drawing on OpenGL ES 3.1.
 */
@ClassCategory(cat = "Rendering")
public class OGLES31 extends OGLES3 {

    @IgnoreAutoComplete
    public OGLES31(Camera camera) {
        super(camera);
    }
}
