/*
 * Bakes nav meshes over a flat STerrain floor and queries paths from them. The helpers are public
 * and static so other tests can call them. floor builds the terrain from JSON, bake pumps frames
 * until the agent's data holds a mesh, and startOnFloor chains the two. An agent must be in the
 * world's nav mesh settings before the floor is added and frames run, so it is baked along with
 * the floor.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavMeshTest {

    /**
     * Draws frames until the agent's nav mesh is built, pausing so the low-priority task and the
     * bake on HyperThread get their turn.
     */
    public static NavData bake(OGLRenderer renderer, NavAgent agent) throws InterruptedException {
        // Draws up to 400 frames 5 ms apart. The mesh is queried only after frame 80, and null is
        // returned if none has appeared by the end.
        for (int i = 0; i < 400; i++) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
            if (Engine.frameCount > 80) {
                NavData data = Engine.worldNavMesh.getDataForAgent(agent);
                // The agent's data must already exist while its mesh is still null. Only a
                // non-null mesh ends the wait.
                if (data.getNavMesh() != null) return data;
            }
        }
        return null;
    }

    /**
     * A flat 32 x 32 terrain whose colliders are marked for path finding, as a world file holds it.
     */
    public static GameObject floor() {
        // The terrain is 32 wide, with 32 resolution for both heights and layers.
        // pathFinderCollider is set so its colliders feed the nav mesh bake.
        STerrain terrain = (STerrain) Component.deserialize(JsonParser.parseString("{serializedComponentType:STerrain,"
                + "dataFile:'PROJECT/settings.config',resolution:32,layersResolution:32,width:32,maxChunks:4,"
                + "renderLevels:2,maxHeight:10,pathFinderCollider:true,layers:[{guid:Base}]}"));
        GameObject floor = new GameObject("Floor", new Transform(), terrain);
        WorldInstantiate.instantiate(floor);
        return floor;
    }

    /**
     * The player with a nav mesh baked for the world's agent over the floor.
     */
    public static OGLRenderer startOnFloor() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        NavAgent agent = new NavAgent();
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(agent);
        floor();
        // Fails the caller's test at once, with a message, if no mesh appears.
        assertNotNull("nav mesh baked", bake(renderer, agent));
        return renderer;
    }

    /**
     * The world's agent bakes a nav mesh from the terrain floor, and a path across it comes back
     * straightened to its two ends; a point off the floor finds none. An agent whose tile limit is
     * below the floor's 16 tiles gets no nav mesh.
     */
    @Test
    public void bakesFromFloorColliderAndFindsStraightPath() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        NavAgent agent = new NavAgent();
        NavAgent small = new NavAgent();
        // The smaller limit is set before the bake, and this agent is added first so it is baked
        // along with the other.
        small.maxTiles = 15;
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(small);
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(agent);
        floor();

        NavData data = bake(renderer, agent);
        assertNotNull("nav mesh baked", data);

        // The terrain lies from 0 to 32 on X and Z; across several tiles the corridor is straight.
        Path path = data.findPath(new Vector3(4, 0, 4), new Vector3(28, 0, 20), 4);
        assertNotNull(path);
        assertEquals(2, path.pointCount());
        assertEquals(4, path.pointAt(0).getX(), 0.5f);
        assertEquals(28, path.pointAt(1).getX(), 0.5f);
        assertEquals(20, path.pointAt(1).getZ(), 0.5f);

        // An endpoint at (100, 100) lies off the floor, so no path is expected.
        assertNull(data.findPath(new Vector3(4, 0, 4), new Vector3(100, 0, 100), 4));
        assertNull(Engine.worldNavMesh.getDataForAgent(small).getNavMesh());
    }

    /**
     * A floor standing at x 60 is baked where it stands: a path is found across it, and none where
     * it would lie at the origin.
     */
    @Test
    public void bakesFloorWhereItStands() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        NavAgent agent = new NavAgent();
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(agent);
        // The floor is moved right after being added, before any frame runs. The bake must use x
        // 60 to 92, not the origin.
        floor().transform.setPosition(60, 0, 0);

        NavData data = bake(renderer, agent);
        assertNotNull("nav mesh baked", data);
        assertNotNull(data.findPath(new Vector3(64, 0, 4), new Vector3(88, 0, 20), 4));
        // The same query that succeeds on an origin floor must fail here.
        assertNull(data.findPath(new Vector3(4, 0, 4), new Vector3(28, 0, 20), 4));
    }
}
