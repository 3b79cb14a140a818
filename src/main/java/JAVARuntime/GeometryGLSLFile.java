/*
 * The path is final: set once in the constructor and only read back through getFilePath.
 */
package JAVARuntime;

/**
 * A shader source file of the project, by its path inside the project.
 */
@ClassCategory(cat = "Files")
public class GeometryGLSLFile {
    private final String filePath;

    public GeometryGLSLFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
