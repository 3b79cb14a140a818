/*
 * Script-side wrapper around an engine TextureInstance. The static helpers reach the engine
 * directly: isRenderable delegates to the engine's check, and white converts the engine's shared
 * white texture. The inspector entry passes no factory.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

@ClassCategory(cat = "Rendering")
public class Texture {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance instance;

    @IgnoreAutoComplete
    public Texture(com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance instance) {
        this.instance = instance;
    }

    /**
     * Whether the texture exists and can be bound for drawing.
     */
    @MethodArgs(args = {"texture"})
    public static boolean isRenderable(Texture texture) {
        // The script-side Texture is passed as given, without unwrapping instance.
        return com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance.isRenderable(texture);
    }

    /**
     * The engine's plain white texture; null until the engine has created it.
     */
    public static Texture white() {
        // Read once into a local so the null check and the conversion see the same value even if
        // the static field changes in between.
        com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance white = TextureManager.whiteTexture;
        return white == null ? null : white.toJAVARuntime();
    }

    /**
     * A new field holds no texture.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(Texture.class, null);
    }
}
