/*
 * Script-side wrapper for an engine VoxelCollider. The constructor passes it to Component and also
 * keeps it in a field typed as the engine class.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Voxel")
public class VoxelCollider extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider component;

    @IgnoreAutoComplete
    public VoxelCollider(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider component) {
        super(component);
        this.component = component;
    }
}
