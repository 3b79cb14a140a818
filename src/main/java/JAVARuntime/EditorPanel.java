/*
 * Script-side face of an editor panel: it holds the editor's panel object, given once at
 * construction and never replaced.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Editor")
public class EditorPanel {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.EditorPanel instance;

    @IgnoreAutoComplete
    public EditorPanel(com.evterio.hotelofslendrina.Activities.Editor.Interface.Objects.EditorPanel instance) {
        this.instance = instance;
    }
}
