/*
 * Static logging facade for scripts: every overload forwards its argument to the engine-side
 * Console, either through logMessage for plain values or through log for throwables and log
 * records. Vectors are turned into text here, and arrays and lists are split into one call per
 * element, so the engine console only ever receives single values or throwables.
 */
package JAVARuntime;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
@ClassCategory(cat = "Debug")
public class Console {

    private Console() {
        // Uninstantiable
    }

    @MethodArgs(args = {"message"})
    public static void log(String message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }

    /**
     * A null vector is logged as the text "null" rather than reaching message.instance, which
     * would throw.
     */
    @MethodArgs(args = {"message"})
    public static void log(Vector3 message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message == null ? "null" : message.instance.toString());
    }

    @MethodArgs(args = {"message"})
    public static void log(Vector2 message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message == null ? "null" : message.instance.toString());
    }

    /**
     * Each primitive overload keeps its own type so the engine's matching logMessage overload
     * formats it, instead of widening everything to one type.
     */
    @MethodArgs(args = {"message"})
    public static void log(float message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(int message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(long message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(double message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(char message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(byte message) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.logMessage(message);
    }


    @MethodArgs(args = {"error"})
    public static void log(Error e) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.log(e);
    }

    @MethodArgs(args = {"exception"})
    public static void log(Exception e) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.log(e);
    }

    @MethodArgs(args = {"throwable"})
    public static void log(Throwable e) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.log(e);
    }

    /**
     * Only the wrapped log field is forwarded, so a null Log throws here before anything is
     * written.
     */
    @MethodArgs(args = {"log"})
    public static void log(Log log) {
        com.evterio.hotelofslendrina.Core.Components.Console.Console.log(log.log);
    }

    /**
     * Each element becomes its own console entry through log(String); an empty array logs nothing.
     */
    @MethodArgs(args = {"array"})
    public static void log(String[] log) {
        for(int i = 0; i < log.length; i++) {
            log(log[i]);
        }
    }

    /**
     * Walks the list by index and logs each entry separately, in list order.
     */
    @MethodArgs(args = {"list"})
    public static void log(List<String> log) {
        for(int i = 0; i < log.size(); i++) {
            log(log.get(i));
        }
    }
}
