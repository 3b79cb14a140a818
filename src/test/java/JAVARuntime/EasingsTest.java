/*
 * Checks the public Easings curves by calling each one by name through reflection. Every curve
 * must map 0 to 0 and 1 to 1, the easeInOut ones must pass 0.5 at 0.5, and sample values pin down
 * individual shapes.
 */
package JAVARuntime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class EasingsTest {

    private static float ease(String name, float x) throws ReflectiveOperationException {
        // invoke boxes the float result, hence the cast. getMethod throws for a public method that
        // lacks a single float parameter, which fails the test.
        return (Float) Easings.class.getMethod(name, float.class).invoke(null, x);
    }

    @Test
    public void everyCurveRunsFromZeroToOneAndTheInOutsPassThroughHalf() throws Exception {
        int curves = 0;
        for (Method m : Easings.class.getDeclaredMethods()) {
            if (!Modifier.isPublic(m.getModifiers())) continue;
            curves++;
            String name = m.getName();
            assertEquals(name + "(0)", 0, ease(name, 0), 1e-6f);
            assertEquals(name + "(1)", 1, ease(name, 1), 1e-6f);
            if (name.startsWith("easeInOut")) assertEquals(name + "(0.5)", 0.5f, ease(name, 0.5f), 1e-6f);
        }
        // Adding or removing a public curve changes this count and fails the test until the number
        // is updated.
        assertEquals(30, curves);

        assertEquals(0.25f, ease("easeInQuad", 0.5f), 1e-6f);
        assertEquals(0.875f, ease("easeOutCubic", 0.5f), 1e-6f);
        assertEquals(0.03125f, ease("easeInExpo", 0.5f), 1e-6f);
        assertEquals(-0.0876975f, ease("easeInBack", 0.5f), 1e-6f);
        // One point on each of the four bounce parabolas.
        assertEquals(0.3025f, ease("easeOutBounce", 0.2f), 1e-6f);
        assertEquals(0.765625f, ease("easeOutBounce", 0.5f), 1e-6f);
        assertEquals(0.988125f, ease("easeOutBounce", 0.9f), 1e-6f);
        assertEquals(0.98453125f, ease("easeOutBounce", 0.95f), 1e-6f);
        assertEquals(0.234375f, ease("easeInBounce", 0.5f), 1e-6f);
    }
}
