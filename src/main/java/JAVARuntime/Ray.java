/*
 * Holds an engine ray from the Laser package for scripts; the final field binds each wrapper to
 * one ray.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class Ray {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray instance;

    @IgnoreAutoComplete
    public Ray(com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray instance) {
        this.instance = instance;
    }
}
