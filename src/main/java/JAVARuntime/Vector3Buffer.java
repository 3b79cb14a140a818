/*
 * Script-side wrapper holding, for its whole life, the engine Vector3Buffer passed to its
 * constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Native")
public class Vector3Buffer {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer instance;

    @IgnoreAutoComplete
    public Vector3Buffer(com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer instance) {
        this.instance = instance;
    }
}
