/*
 * Exposes an engine quaternion to scripts through getters for x, y and z. Each getter reads the
 * live instance, so it reflects later changes to that instance.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Math")
public class Quaternion {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion instance;

    @IgnoreAutoComplete
    public Quaternion(com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion instance) {
        this.instance = instance;
    }

    public float getX() {
        return instance.getX();
    }

    public float getY() {
        return instance.getY();
    }

    public float getZ() {
        return instance.getZ();
    }
}
