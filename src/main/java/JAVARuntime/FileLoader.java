/*
 * Static file helpers for scripts that forward text export and import to the engine's
 * IOFileLoader, accepting a path string, a java.io.File or a project file.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Utils.IOFileLoader;

import java.io.IOException;

@SuppressWarnings("unused")
@ClassCategory(cat = "Files")
public class FileLoader {

    private FileLoader() {
        // UNINSTANTIABLE
    }

    @MethodArgs(args = {"text", "file"})
    public static void exportTextToFile(String text, String file) throws IOException {
        // The path string is wrapped in a File, so this behaves exactly like the File overload.
        IOFileLoader.exportTextToFile(text, new java.io.File(file));
    }

    @MethodArgs(args = {"text", "file"})
    public static void exportTextToFile(String text, java.io.File file) throws IOException {
        IOFileLoader.exportTextToFile(text, file);
    }

    @MethodArgs(args = {"file"})
    public static String loadTextFromFile(java.io.File file) throws IOException {
        return IOFileLoader.loadTextFromFile(file);
    }

    /**
     * Reads through the project file's input stream rather than a path, and unlike the other
     * methods declares no IOException.
     */
    @MethodArgs(args = {"file"})
    public static String loadTextFromFile(ProjectFile file) {
        return IOFileLoader.loadTextFromFile(file.getInputStream());
    }
}
