/*
 * Gives scripts a few math functions, each passing its double argument straight to java.lang.Math;
 * the private constructor leaves only the static members.
 */
package JAVARuntime;

/**
 * The math functions scripts and the API use, computed by java.lang.Math.
 */
@ClassCategory(cat = "Math")
public class Math {
    public static final double PI = java.lang.Math.PI;

    private Math() {}

    @MethodArgs(args = {"a"})
    public static double sin(double a) {
        return java.lang.Math.sin(a);
    }

    @MethodArgs(args = {"a"})
    public static double cos(double a) {
        return java.lang.Math.cos(a);
    }

    @MethodArgs(args = {"a", "b"})
    public static double pow(double a, double b) {
        return java.lang.Math.pow(a, b);
    }

    @MethodArgs(args = {"a"})
    public static double sqrt(double a) {
        return java.lang.Math.sqrt(a);
    }

    @MethodArgs(args = {"a"})
    public static double floor(double a) {
        // Rounds toward negative infinity, so floor(-1.5) is -2.0, not -1.0.
        return java.lang.Math.floor(a);
    }
}
