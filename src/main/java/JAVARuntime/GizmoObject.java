/*
 * Adds to a gizmo element one rotation object, made at construction, and a uniform scale that
 * starts at 1.
 */
package JAVARuntime;

/**
 * A gizmo with its own rotation and a uniform scale.
 */
@ClassCategory(cat = "Gizmo")
public class GizmoObject extends GizmoElement {
    /**
     * Final and created once, so every getRotation call returns this same Quaternion.
     */
    private final Quaternion rotation = new Quaternion(new com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion());
    private float scale = 1;

    public GizmoObject() {
    }

    /**
     * The rotation itself, so writing into it turns the gizmo.
     */
    public Quaternion getRotation() {
        return rotation;
    }

    @MethodArgs(args = {"scale"})
    public void setScale(float scale) {
        this.scale = scale;
    }
}
