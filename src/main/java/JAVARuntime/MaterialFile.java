/*
 * Refers to a project file by a path fixed at construction. The only other member registers the
 * type with the inspector, passing null where Point2 and Point3 pass a factory and a store.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * A file of the project, by its path inside the project.
 */
@ClassCategory(cat = "Files")
public class MaterialFile {
    private final String filePath;

    public MaterialFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * A new field holds no file.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(MaterialFile.class, null);
    }
}
