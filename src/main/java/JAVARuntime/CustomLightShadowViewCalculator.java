/*
 * Single-method interface, so any script class implementing calculate can serve as the calculator;
 * calculate returns nothing.
 */
package JAVARuntime;

/**
 * Lets a script place the shadow view of a sun light for a camera: it fills position, target
 * direction and up in place.
 */
@ClassCategory(cat = "Rendering")
public interface CustomLightShadowViewCalculator {
    void calculate(Camera camera, Light light, Vector3 position, Vector3 target, Vector3 up);
}
