/*
 * Script-side wrapper for an engine VoxelPlayerController. The constructor passes it to Component
 * and also keeps it in a field typed as the engine class for direct script access.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Voxel")
public class VoxelPlayerController extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController component;

    @IgnoreAutoComplete
    public VoxelPlayerController(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController component) {
        super(component);
        this.component = component;
    }
}
