/*
 * Lets scripts show a toast. The private constructor leaves only the static method, which turns
 * the int duration into Main's boolean.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;

@ClassCategory(cat = "Platform")
public class Toast {

    private Toast() {
    }

    /**
     * Shows a toast from any thread. A duration of 0 is short, any other value long, as with
     * android.widget.Toast's LENGTH_SHORT and LENGTH_LONG.
     */
    @MethodArgs(args = {"text", "duration"})
    public static void showText(String text, int duration) {
        Main.toast(text, duration != 0);
    }
}
