/*
 * Script-side wrapper holding, for its whole life, the engine VehiclePhysics object passed to its
 * constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class VehiclePhysics {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics instance;

    @IgnoreAutoComplete
    public VehiclePhysics(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.VehiclePhysics instance) {
        this.instance = instance;
    }
}
