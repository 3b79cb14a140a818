/*
 * Static helpers that give scripts folder paths on the device: the app's internal storage folder,
 * created on demand, and the loaded project's folder with a trailing slash.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;

@SuppressWarnings("unused")
@ClassCategory(cat = "Platform")
public class Directories {

    private Directories() {
        // UNINSTANTIABLE
    }

    public static String internal() {
        String internal = com.evterio.hotelofslendrina.Engines.Utils.Directories.internal(Main.getContext());
        java.io.File file = new java.io.File(internal);
        // Creates the folder and any missing parents before returning, so callers can write into
        // the path at once.
        if(!file.exists()) {
            file.mkdirs();
        }
        return internal;
    }

    public static String getProjectFolder() {
        ProjectController projectController = Core.projectController;
        // The trailing slash lets callers append a file name directly.
        return ProjectController.getLoadedProjectLocation(Main.getContext()) + "/";
    }
}
