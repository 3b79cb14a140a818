/*
 * Carries vertex shader source text, which Shader.Builder.setVertexCode reads through getCode. The
 * code is given directly or read from a stream by IOFileLoader.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Utils.IOFileLoader;

import java.io.InputStream;

/**
 * GLSL source code for Shader.Builder.
 */
@ClassCategory(cat = "Rendering")
public class VertexShader {
    private final String code;

    public VertexShader(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Reads the whole stream as the source code.
     */
    @MethodArgs(args = {"inputStream"})
    public static VertexShader loadInputStream(InputStream inputStream) {
        // The stream is handed to IOFileLoader unchanged.
        return new VertexShader(IOFileLoader.loadTextFromFile(inputStream));
    }
}
