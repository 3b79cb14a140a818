/*
 * Static platform facade for scripts that forwards each call to the engine's Device utility. The
 * clipboard methods add the application context from Main, which the engine utility takes as an
 * extra argument.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;

@SuppressWarnings("unused")
@ClassCategory(cat = "Platform")
public class Device {

    private Device() {}

    public static int availableProcessors() {
        return com.evterio.hotelofslendrina.Engines.Utils.Device.availableProcessors();
    }

    @MethodArgs(args = {"url"})
    public static void openURL(String url) {
        com.evterio.hotelofslendrina.Engines.Utils.Device.openURL(url);
    }

    /**
     * Same as openURL; both names reach the same engine call.
     */
    @MethodArgs(args = {"url"})
    public static void openLink(String url) {
        com.evterio.hotelofslendrina.Engines.Utils.Device.openURL(url);
    }

    /**
     * Varargs form, so scripts can write vibrate(100, 200) without building an array.
     */
    @MethodArgs(args = {"pattern"})
    public static void vibrate(long...pattern) {
        com.evterio.hotelofslendrina.Engines.Utils.Device.vibrate(pattern);
    }

    /**
     * The pattern and repeat value go through unchanged; their meaning is decided by the engine's
     * vibrate.
     */
    @MethodArgs(args = {"pattern", "repeat"})
    public static void vibrate(long[] pattern, int repeat) {
        com.evterio.hotelofslendrina.Engines.Utils.Device.vibrate(pattern, repeat);
    }

    @MethodArgs(args = {"text"})
    @UnimplementedDoc
    public static void setClipboard(String text) {
        com.evterio.hotelofslendrina.Engines.Utils.Device.setClipboard(Main.getContext(), text);
    }

    @UnimplementedDoc
    public static String getClipboard() {
        return com.evterio.hotelofslendrina.Engines.Utils.Device.getClipboard(Main.getContext());
    }

}
