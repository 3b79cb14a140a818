/*
 * Script-side wrapper holding, for its whole life, an engine Vertex. RayMode lets scripts choose
 * how a ray test picks its hit.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Mesh")
public class Vertex {

    @IgnoreAutoComplete
    public final com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex instance;

    @IgnoreAutoComplete
    public Vertex(com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex instance) {
        this.instance = instance;
    }

    /**
     * How a ray test picks its hit: the first triangle hit, or the hit closest to the ray origin.
     */
    public enum RayMode {
        FirstHit,
        ClosestPoint
    }
}
