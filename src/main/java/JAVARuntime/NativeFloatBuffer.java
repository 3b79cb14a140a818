/*
 * Holds an engine float buffer for scripts; OGLES reads it through instance and calls
 * toFloatBuffer on it when it points a vertex attribute at the data.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Native")
public class NativeFloatBuffer {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer instance;

    @IgnoreAutoComplete
    public NativeFloatBuffer(com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer instance) {
        this.instance = instance;
    }
}
