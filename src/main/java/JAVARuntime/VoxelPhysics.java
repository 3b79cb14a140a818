/*
 * Script-side wrapper for an engine VoxelPhysics. The constructor passes it to Component and also
 * keeps it in a field typed as the engine class.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Voxel")
public class VoxelPhysics extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics component;

    @IgnoreAutoComplete
    public VoxelPhysics(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics component) {
        super(component);
        this.component = component;
    }
}
