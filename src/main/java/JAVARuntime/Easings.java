/*
 * Easing curves for scripts: each method maps a progress value x to an eased value, giving 0 at x
 * = 0 and 1 at x = 1 for the functions that are formulas in x alone. The Back, Elastic and Bounce
 * families read the shared constants below. Computations run in double through Math and are cast
 * back to float.
 */
package JAVARuntime;

@SuppressWarnings("UnusedDeclaration")
@ClassCategory(cat = "Math")
public class Easings {

    /**
     * Equals d1 squared (2.75 × 2.75 = 7.5625), so the first bounce segment n1·x² reaches exactly
     * 1 at x = 1/d1.
     */
    private static final float n1 = 7.5625F;
    private static final float d1 = 2.75F;

    private static final float c1 = 1.70158F;
    private static final float c2 = 2.5949094F;
    /**
     * Equals c1 + 1; easeInBack is c3·x³ − c1·x², which gives 0 at x = 0 and 1 at x = 1.
     */
    private static final float c3 = 2.70158F;
    /**
     * Used as the angular factor for the single-sided elastic curves; c5 below plays the same role
     * for easeInOutElastic.
     */
    private static final float c4 = 2.0943952F;
    private static final float c5 = 1.3962634F;

    private Easings() {}

    @MethodArgs(args = {"x"})
    public static float easeInSine(float x) {
        return (float) (1 - Math.cos((x * Math.PI) / 2));
    }

    @MethodArgs(args = {"x"})
    public static float easeOutSine(float x) {
        return (float) Math.sin((x * Math.PI) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutSine(float x) {
        return (float) (-(Math.cos(Math.PI * x) - 1) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInQuad(float x) {
        return x * x;
    }

    @MethodArgs(args = {"x"})
    public static float easeOutQuad(float x) {
        return (float) (1 - (1 - x) * (1 - x));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutQuad(float x) {
        // Two halves meet at x = 0.5, where both give 0.5; for example x = 0.25 gives 2 × 0.0625 =
        // 0.125.
        return (float) (x < 0.5 ? 2 * x * x : 1 - Math.pow(-2 * x + 2, 2) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInCubic(float x) {
        return x * x * x;
    }

    @MethodArgs(args = {"x"})
    public static float easeOutCubic(float x) {
        return (float) (1 - Math.pow(1 - x, 3));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutCubic(float x) {
        return (float) (x < 0.5 ? 4 * x * x * x : 1 - Math.pow(-2 * x + 2, 3) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInQuart(float x) {
        return x * x * x * x;
    }

    @MethodArgs(args = {"x"})
    public static float easeOutQuart(float x) {
        return (float) (1 - Math.pow(1 - x, 4));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutQuart(float x) {
        return (float) (x < 0.5 ? 8 * x * x * x * x : 1 - Math.pow(-2 * x + 2, 4) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInQuint(float x) {
        return x * x * x * x * x;
    }

    @MethodArgs(args = {"x"})
    public static float easeOutQuint(float x) {
        return (float) (1 - Math.pow(1 - x, 5));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutQuint(float x) {
        return (float) (x < 0.5 ? 16 * x * x * x * x * x : 1 - Math.pow(-2 * x + 2, 5) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInExpo(float x) {
        // The x == 0 guard is needed because the formula alone gives 2^-10, about 0.000977,
        // instead of 0.
        return x == 0 ? 0 : (float) Math.pow(2, 10 * x - 10);
    }

    @MethodArgs(args = {"x"})
    public static float easeOutExpo(float x) {
        // Guarded at x == 1 because 1 − 2^-10 is about 0.99902, not 1.
        return x == 1 ? 1 : (float) (1 - Math.pow(2, -10 * x));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutExpo(float x) {
        return x == 0 ? 0 : (float) (x == 1 ? 1 : x < 0.5 ? Math.pow(2, 20 * x - 10) / 2 : (2 - Math.pow(2, -20 * x + 10)) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInCirc(float x) {
        // For x outside [-1, 1] the value under the square root is negative and Math.sqrt returns
        // NaN.
        return (float) (1 - Math.sqrt(1 - Math.pow(x, 2)));
    }

    @MethodArgs(args = {"x"})
    public static float easeOutCirc(float x) {
        return (float) Math.sqrt(1 - Math.pow(x - 1, 2));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutCirc(float x) {
        return (float) (x < 0.5 ? (1 - Math.sqrt(1 - Math.pow(2 * x, 2))) / 2 : (Math.sqrt(1 - Math.pow(-2 * x + 2, 2)) + 1) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInBack(float x) {
        return c3 * x * x * x - c1 * x * x;
    }

    @MethodArgs(args = {"x"})
    public static float easeOutBack(float x) {
        // Stays inside easeInBack's algebra mirrored about x = 1: at x = 1 both power terms
        // vanish, leaving 1.
        return (float) (1 + c3 * Math.pow(x - 1, 3) + c1 * Math.pow(x - 1, 2));
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutBack(float x) {
        return (float) (x < 0.5 ? (Math.pow(2 * x, 2) * ((c2 + 1) * 2 * x - c2)) / 2 : (Math.pow(2 * x - 2, 2) * ((c2 + 1) * (x * 2 - 2) + c2) + 2) / 2);
    }

    @MethodArgs(args = {"x"})
    public static float easeInElastic(float x) {
        // Endpoints are pinned explicitly; the oscillating formula alone would not land exactly on
        // 0 and 1.
        return x == 0 ? 0 : (float) (x == 1 ? 1 : -Math.pow(2, 10 * x - 10) * Math.sin((10 * x - 10.75) * c4));
    }

    @MethodArgs(args = {"x"})
    public static float easeOutElastic(float x) {
        return x == 0 ? 0 : (float) (x == 1 ? 1 : Math.pow(2, -10 * x) * Math.sin((10 * x - 0.75) * c4) + 1);
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutElastic(float x) {
        return x == 0 ? 0 : (float) (x == 1 ? 1 : x < 0.5 ? -(Math.pow(2, 20 * x - 10) * Math.sin((20 * x - 11.125) * c5)) / 2 : (Math.pow(2, -20 * x + 10) * Math.sin((20 * x - 11.125) * c5)) / 2 + 1);
    }

    @MethodArgs(args = {"x"})
    public static float easeInBounce(float x) {
        // Mirrors easeOutBounce: running it on 1 − x and subtracting from 1 makes the bounces
        // happen near the start.
        return 1 - easeOutBounce(1 - x);
    }

    @MethodArgs(args = {"x"})
    public static float easeOutBounce(float x) {
        // Four parabolic segments split at x = 1/d1, 2/d1 and 2.5/d1; each later segment is a
        // parabola whose minimum is 0.75, 0.9375 and 0.984375 respectively.
        if (x < 1 / d1) {
            return n1 * x * x;
        } else if (x < 2 / d1) {
            // The compound assignment runs before the second read of x, so both factors use the
            // shifted value; for x = 0.5, x becomes about −0.04545 and the result is 7.5625 ×
            // 0.002066 + 0.75 ≈ 0.7656.
            return (float) ((x -= (1.5 / d1)) * n1 * x + 0.75);
        } else if (x < 2.5 / d1) {
            return (float) ((x -= (2.25 / d1)) * n1 * x + 0.9375);
        } else {
            return (float) ((x -= (2.625 / d1)) * n1 * x + 0.984375);
        }
    }

    @MethodArgs(args = {"x"})
    public static float easeInOutBounce(float x) {
        // Each half rescales x to the full [0, 1] range of easeOutBounce and halves the result, so
        // x = 0.5 gives (1 + 0) / 2 = 0.5.
        return x < 0.5 ? (1 - easeOutBounce(1 - 2 * x)) / 2 : (1 + easeOutBounce(2 * x - 1)) / 2;
    }
}
