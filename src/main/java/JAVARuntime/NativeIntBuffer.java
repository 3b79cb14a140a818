/*
 * Holds an engine int buffer for scripts; OGLES draws by calling drawElements on instance with
 * GL_TRIANGLES or GL_LINES.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Native")
public class NativeIntBuffer {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer instance;

    @IgnoreAutoComplete
    public NativeIntBuffer(com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer instance) {
        this.instance = instance;
    }
}
