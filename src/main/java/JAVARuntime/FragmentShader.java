/*
 * Holds shader source text as a final string, either given directly or read in full from a stream
 * by loadInputStream.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Utils.IOFileLoader;

import java.io.InputStream;

/**
 * GLSL source code for Shader.Builder.
 */
@ClassCategory(cat = "Rendering")
public class FragmentShader {
    private final String code;

    public FragmentShader(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Reads the whole stream as the source code.
     */
    @MethodArgs(args = {"inputStream"})
    public static FragmentShader loadInputStream(InputStream inputStream) {
        // Whatever IOFileLoader returns for the stream becomes the code unchanged.
        return new FragmentShader(IOFileLoader.loadTextFromFile(inputStream));
    }
}
