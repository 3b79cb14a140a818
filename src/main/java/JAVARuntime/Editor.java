package JAVARuntime;

import com.evterio.hotelofslendrina.Core.Components.EventListeners.EventListeners;

@SuppressWarnings("unused")
@ClassCategory(cat = "Editor")
public class Editor {

    private Editor() {
        // Uninstantiable
    }

    /**
     *
     * Returns if your game is inside of the editor
     *
     * @return {@code true}, if the game is running inside of the editor
     *
     */
    public static boolean isEditor() {
        // Asks EventListeners on every call, without caching.
        return EventListeners.isEditor();
    }
}
