/*
 * Scripts extend this abstract class and supply getIntensity; the MethodArgs annotation lists its
 * parameter names x and y.
 */
package JAVARuntime;

/**
 * A terrain brush written in a script: the intensity it paints at each point.
 */
@ClassCategory(cat = "Terrain")
public abstract class Brush {
    @MethodArgs(args = {"x", "y"})
    public abstract float getIntensity(float x, float y);
}
