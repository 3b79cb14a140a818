/*
 * Static helper, never instantiated, that tests a touch against a TouchFilter by asking the touch
 * for the matching state.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Input.VOS.Touch;

@ClassCategory(cat = "GUI")
public class GUIUtils {

    private GUIUtils() {
    }

    /**
     * Which touches count: those that went down this frame, those held, or those released this
     * frame.
     */
    public enum TouchFilter {
        Down,
        Pressed,
        Up
    }

    @MethodArgs(args = {"touch", "filter"})
    public static boolean applyFilter(Touch touch, TouchFilter filter) {
        // A null filter makes the enum switch throw NullPointerException; with the three current
        // constants the default branch is never reached.
        switch (filter) {
            case Down:
                return touch.isDown();
            case Pressed:
                return touch.isPressed();
            case Up:
                return touch.isUp();
            default:
                return false;
        }
    }
}
