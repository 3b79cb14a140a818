/*
 * Script-side face of an engine AABB: it holds the engine object, set once at construction, and
 * adds nothing of its own.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Math")
public class AABB {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB instance;

    @IgnoreAutoComplete
    public AABB(com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB instance) {
        this.instance = instance;
    }
}
