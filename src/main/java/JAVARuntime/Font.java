/*
 * Script-side face of an engine text-render font; GUIText.setFont unwraps it to the engine font it
 * holds.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Text")
public class Font {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.TextRender.Font instance;

    @IgnoreAutoComplete
    public Font(com.evterio.hotelofslendrina.Engines.Engine.TextRender.Font instance) {
        this.instance = instance;
    }
}
