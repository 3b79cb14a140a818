/*
 * Adds to a gizmo element the Vertex it is drawn from, which is null until setVertex stores one.
 */
package JAVARuntime;

/**
 * A gizmo drawn from a mesh.
 */
@ClassCategory(cat = "Gizmo")
public class GizmoObjectMatrix extends GizmoElement {
    private Vertex vertex;

    public GizmoObjectMatrix() {
    }

    @MethodArgs(args = {"vertex"})
    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }
}
