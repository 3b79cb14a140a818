/*
 * Holds an engine OHString for scripts. The class can wrap an existing one or build a new one from
 * a Java string, and both paths end in the same final field.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Native")
public class OHString {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Native.OHString.OHString instance;

    @IgnoreAutoComplete
    public OHString(com.evterio.hotelofslendrina.Engines.Native.OHString.OHString instance) {
        this.instance = instance;
    }

    public OHString(String text) {
        // Delegates to the wrapping constructor with a newly made engine string.
        this(new com.evterio.hotelofslendrina.Engines.Native.OHString.OHString(text));
    }
}
