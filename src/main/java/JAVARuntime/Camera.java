/*
 * Script-side face of the engine camera component; the typed component field and Component's
 * engine component are the same object, set in the constructor.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class Camera extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera component;

    @IgnoreAutoComplete
    public Camera(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera component) {
        super(component);
        this.component = component;
    }
}
