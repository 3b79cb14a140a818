/*
 * Wraps the engine's ModelRenderer component for scripts, keeping it both in Component and in a
 * field of the engine type, and defines a BatchingChannel enum whose constant names must match the
 * engine's.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Rendering")
public class ModelRenderer extends Component {

    @IgnoreAutoComplete
    public com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer component;

    @IgnoreAutoComplete
    public ModelRenderer(com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer component) {
        super(component);
        this.component = component;
    }

    /**
     * Same constant names as the engine's ModelRenderer.BatchingChannel, which converts by name.
     */
    public enum BatchingChannel {
        Automatic,
        Dynamic,
        Static,
        Disabled
    }
}
