/*
 * Holds a gizmo's color and render mode for its subclasses; both are null until set, and WireFrame
 * is the only render mode.
 */
package JAVARuntime;

/**
 * Something the editor draws as a gizmo, in a color and a render mode.
 */
@ClassCategory(cat = "Gizmo")
public class GizmoElement {
    private Color color;
    private RenderMode renderMode;

    @MethodArgs(args = {"color"})
    public void setColor(Color color) {
        this.color = color;
    }

    @MethodArgs(args = {"renderMode"})
    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public enum RenderMode {
        WireFrame
    }
}
