/*
 * Names a project file by a path and opens it through ClassExporter; its inspector entry passes no
 * factory, like the other file types.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;

import java.io.InputStream;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;

/**
 * A file of the project, by its path inside the project.
 */
@ClassCategory(cat = "Files")
public class ProjectFile {
    private final String path;

    public ProjectFile(String path) {
        this.path = path;
    }

    /**
     * Opens the file; null when it can't be found.
     */
    public InputStream getInputStream() {
        // The stream is looked up by path on each call; nothing here keeps or closes it, so the
        // caller must close it.
        return ClassExporter.getInputStream(path);
    }

    /**
     * A new field holds no file.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        return InspectorEntries.of(ProjectFile.class, null);
    }
}
