package com.evterio.hotelofslendrina.Engines.Physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.AreaTrigger;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Laser;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.LaserHit;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.Layer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhysicsEngineTest {

    /**
     * The player started and its first frame drawn, so its world is loaded; the objects an
     * earlier test of the class left in it (the engine's state is static) are deleted.
     */
    public static OGLRenderer start() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        for (GameObject object : WorldController.loadedWorld.getObjects()) WorldInstantiate.delete(object);
        frames(renderer, 2);
        return renderer;
    }

    /**
     * Frames about 16 ms apart. The engine's Time reads the host's nanosecond clock, so real time
     * has to pass between frames.
     */
    public static void frames(OGLRenderer renderer, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Thread.sleep(16);
            renderer.onDrawFrame(Start.gl());
        }
    }

    /** A game object at the given place and scale with a box collider and the given body, in the loaded world. */
    public static GameObject body(String name, PhysicsController controller, float x, float y, float z, float sx, float sy, float sz) {
        GameObject object = new GameObject(name, new Transform());
        object.transform.setPosition(x, y, z);
        object.transform.setScale(sx, sy, sz);
        object.addComponent(new Collider());
        object.getObjectPhysics().setPhysicsController(controller);
        WorldInstantiate.instantiate(object);
        return object;
    }

    public static Collision collisionWith(PhysicsController controller, GameObject other) {
        for (Collision collision : controller.getCollisions()) {
            if (collision.other == other) return collision;
        }
        return null;
    }

    /**
     * Layers "A" and "B" besides the default one; A ignores B.
     */
    static void layersAIgnoringB() {
        PhysicsSettings settings = ClassExporter.getBuilder().fromJson("{layers:[{guid:'d',name:'Default',isDefault:true},"
                + "{guid:'a',name:'A',ignoreList:['b']},{guid:'b',name:'B'}]}", PhysicsSettings.class);
        settings.onDeserialize();
        Engine.getGameSettings().physicsSettings = settings;
    }

    static ExposableLayerReference layer(String guid) {
        return ClassExporter.getBuilder().fromJson("{layerGUID:'" + guid + "'}", ExposableLayerReference.class);
    }

    /**
     * A unit box above a wide static floor falls under the world's gravity and comes to rest on
     * the floor's top face; both bodies report the contact with the other, normals mirrored, each
     * naming the other side's collider, in one record kept while they touch.
     */
    @Test
    public void rigidbodyFallsAndRestsOnStaticFloorBothReportingIt() throws Exception {
        OGLRenderer renderer = start();
        Staticbody floorBody = new Staticbody();
        GameObject floor = body("Floor", floorBody, 0, -0.5f, 0, 20, 1, 20);
        Rigidbody rigidbody = new Rigidbody();
        GameObject box = body("Box", rigidbody, 0, 3, 0, 1, 1, 1);

        frames(renderer, 25);
        assertTrue(box.transform.getGlobalPositionY() < 2.9f);
        frames(renderer, 100);
        assertEquals(0.5f, box.transform.getGlobalPositionY(), 0.05f);
        assertEquals(0f, box.transform.getGlobalPositionX(), 0.1f);

        Collision onBox = collisionWith(rigidbody, floor);
        Collision onFloor = collisionWith(floorBody, box);
        assertNotNull(onBox);
        assertNotNull(onFloor);
        assertSame(floorBody, onBox.otherPhysicsController);
        assertSame(rigidbody, onFloor.otherPhysicsController);
        assertEquals(1f, Math.abs(onBox.normal.getY()), 0.01f);
        assertEquals(-onBox.normal.getY(), onFloor.normal.getY(), 1e-4f);
        assertEquals(0f, onBox.contactPoint.getY(), 0.05f);
        assertSame(floor.findComponent(Component.Type.Collider), onBox.collider);
        assertSame(box.findComponent(Component.Type.Collider), onFloor.collider);
        // While they keep touching, the record stays the same instance.
        frames(renderer, 5);
        assertSame(onBox, collisionWith(rigidbody, floor));
    }

    /**
     * A body frozen on Y stays at its height under gravity while its twin falls; one frozen on
     * all rotations keeps its turn when it lands on an edge of the floor.
     */
    @Test
    public void freezeFlagsHoldAxesStill() throws Exception {
        OGLRenderer renderer = start();
        body("Floor", new Staticbody(), 0, -0.5f, 0, 20, 1, 20);
        Rigidbody held = new Rigidbody();
        held.freeze.PY = true;
        GameObject heldBox = body("Held", held, -3, 3, 0, 1, 1, 1);
        GameObject free = body("Free", new Rigidbody(), 3, 3, 0, 1, 1, 1);
        Rigidbody upright = new Rigidbody();
        upright.freeze.RX = upright.freeze.RY = upright.freeze.RZ = true;
        GameObject tilted = body("Tilted", upright, 0, 3, 5, 1, 1, 1);
        tilted.transform.setRotation(0.9659258f, 0f, 0f, 0.25881904f);
        GameObject tumbling = body("Tumbling", new Rigidbody(), 0, 3, -5, 1, 1, 1);
        tumbling.transform.setRotation(0.9659258f, 0f, 0f, 0.25881904f);

        frames(renderer, 100);
        assertEquals(3f, heldBox.transform.getGlobalPositionY(), 1e-3f);
        assertEquals(0.5f, free.transform.getGlobalPositionY(), 0.05f);
        assertEquals(0.25881904f, Math.abs(tilted.transform.getGlobalRotation().getZ()), 1e-3f);
        assertTrue(Math.abs(Math.abs(tumbling.transform.getGlobalRotation().getZ()) - 0.25881904f) > 0.05f);
    }

    /**
     * Pair filter: overlapping Staticbody pairs, and AreaTrigger with Characterbody, never
     * collide, while a Rigidbody in the same trigger does. A layer that ignores another lets a box
     * on it fall through a floor on the other, while a default-layer box rests on it; a ray on
     * that layer passes through the floor too.
     */
    @Test
    public void pairsFilterByBodyKindAndLayer() throws Exception {
        OGLRenderer renderer = start();
        layersAIgnoringB();
        Staticbody floorBody = new Staticbody();
        floorBody.layerReference = layer("b");
        GameObject floor = body("Floor", floorBody, 0, -0.5f, 0, 20, 1, 20);
        Staticbody overlapping = new Staticbody();
        GameObject wall = body("Wall", overlapping, 5, 0, 0, 1, 4, 1);
        AreaTrigger trigger = new AreaTrigger();
        body("Trigger", trigger, -6, 1, 0, 6, 3, 6);
        Characterbody character = new Characterbody();
        GameObject walker = new GameObject("Walker", new Transform());
        walker.transform.setPosition(-8, 1, -1.5f);
        walker.getObjectPhysics().setPhysicsController(character);
        WorldInstantiate.instantiate(walker);
        Rigidbody ignoring = new Rigidbody();
        ignoring.layerReference = layer("a");
        GameObject ghost = body("Ghost", ignoring, 2, 3, 2, 1, 1, 1);
        Rigidbody resting = new Rigidbody();
        GameObject box = body("Box", resting, -2, 3, 2, 1, 1, 1);
        GameObject inTrigger = body("InTrigger", new Rigidbody(), -4.5f, 1.5f, 1.5f, 1, 1, 1);

        frames(renderer, 100);
        assertNull(collisionWith(floorBody, wall));
        assertNull(collisionWith(overlapping, floor));
        assertNull(collisionWith(trigger, walker));
        assertNull(collisionWith(character, trigger.gameObject));
        assertTrue(ghost.transform.getGlobalPositionY() < -5f);
        assertNull(collisionWith(ignoring, floor));
        assertEquals(0.5f, box.transform.getGlobalPositionY(), 0.05f);
        assertNotNull(collisionWith(resting, floor));
        assertNotNull(collisionWith(trigger, inTrigger));
        assertEquals(1f, walker.transform.getGlobalPositionY(), 0.05f);

        // A ray on layer A passes through the floor on B but still hits the default-layer box.
        Layer layerA = Engine.getGameSettings().getPhysicsSettings().layerAt(1);
        Ray down = new Ray(new Vector3(0, 5, -5), new Vector3(0, -1, 0), 10);
        assertSame(floor, new Laser().traceColliders(down).gameObject);
        down.setLayer(layerA);
        assertNull(new Laser().traceColliders(down));
        down.setOrigin(new Vector3(box.transform.getGlobalPositionX(), 5, box.transform.getGlobalPositionZ()));
        assertSame(box, new Laser().traceColliders(down).gameObject);
    }

    /** Vertical speed gained over the given frames, and the frame time they add up to. */
    private static float[] speedGain(OGLRenderer renderer, Rigidbody body, int count) throws InterruptedException {
        javax.vecmath.Vector3f velocity = new javax.vecmath.Vector3f();
        body.getBulletRigibody().getLinearVelocity(velocity);
        float before = velocity.y, time = 0;
        for (int i = 0; i < count; i++) {
            frames(renderer, 1);
            time += Time.getScaledDeltaTime();
        }
        body.getBulletRigibody().getLinearVelocity(velocity);
        return new float[]{velocity.y - before, time};
    }

    /**
     * Low-FPS modes on frames longer than the minimal step (about 17 ms against 10 ms):
     * ForceReSimulation splits each frame into steps that add up to the frame, so a falling body
     * gains g times the frame time; SlowDown takes one 10 ms step per frame, so it gains g times
     * 10 ms a frame. A time scale of zero (paused) moves nothing.
     */
    @Test
    public void lowFPSModesSplitOrSlowDownLongFrames() throws Exception {
        OGLRenderer renderer = start();
        // The world outlives this test in the engine's static state; its settings are put back.
        com.evterio.hotelofslendrina.Engines.Engine.World.Settings.PhysicsSettings settings = WorldController.loadedWorld.getPhysicsSettings();
        float forceFPS = settings.forceReSimulationMode_MinimalFPS, slowFPS = settings.slowMode_MinimalFPS;
        com.evterio.hotelofslendrina.Engines.Engine.World.Settings.PhysicsSettings.LowFPSMode mode = settings.lowFPSMode;
        try {
            settings.forceReSimulationMode_MinimalFPS = 100;
            settings.slowMode_MinimalFPS = 100;
            settings.lowFPSMode = com.evterio.hotelofslendrina.Engines.Engine.World.Settings.PhysicsSettings.LowFPSMode.ForceReSimulation;
            Rigidbody body = new Rigidbody();
            body.linearDamping = 0;
            GameObject falling = body("Falling", body, 0, 100, 0, 1, 1, 1);
            frames(renderer, 15);
            float[] gain = speedGain(renderer, body, 20);
            assertTrue(Engine.physicsEngine.lastFrameSimulations >= 2);
            assertEquals(-9.81f * gain[1], gain[0], 0.03f * 9.81f * gain[1]);

            settings.lowFPSMode = com.evterio.hotelofslendrina.Engines.Engine.World.Settings.PhysicsSettings.LowFPSMode.SlowDown;
            frames(renderer, 2);
            gain = speedGain(renderer, body, 20);
            assertEquals(-9.81f * 0.01f * 20, gain[0], 0.03f * 9.81f * 0.2f);

            Time.setTimeScale(0);
            float y = falling.transform.getGlobalPositionY();
            frames(renderer, 10);
            assertEquals(y, falling.transform.getGlobalPositionY(), 0f);
        } finally {
            Time.setTimeScale(1);
            settings.forceReSimulationMode_MinimalFPS = forceFPS;
            settings.slowMode_MinimalFPS = slowFPS;
            settings.lowFPSMode = mode;
        }
    }

    /**
     * A body follows its object: moved from outside it is placed there and falls again from
     * there; a STATIC object's body stays put; removing the floor's collider takes its shape out,
     * so what rested on it falls; a deleted object's body leaves the world.
     */
    @Test
    public void bodiesFollowTheirObjectsCollidersAndDeletion() throws Exception {
        OGLRenderer renderer = start();
        GameObject floor = body("Floor", new Staticbody(), 0, -0.5f, 0, 20, 1, 20);
        GameObject box = body("Box", new Rigidbody(), 0, 3, 0, 1, 1, 1);
        GameObject fixed = body("Fixed", new Rigidbody(), 3, 3, 3, 1, 1, 1);
        fixed.transform.setState(Transform.State.STATIC);
        frames(renderer, 100);
        assertEquals(0.5f, box.transform.getGlobalPositionY(), 0.05f);

        box.transform.setPosition(5, 3, -2);
        frames(renderer, 2);
        assertEquals(5f, box.transform.getGlobalPositionX(), 0.05f);
        assertTrue(box.transform.getGlobalPositionY() > 2.5f);
        frames(renderer, 100);
        assertEquals(0.5f, box.transform.getGlobalPositionY(), 0.05f);
        assertEquals(3f, fixed.transform.getGlobalPositionY(), 0f);

        assertTrue(floor.removeComponent(floor.findComponent(Component.Type.Collider)));
        frames(renderer, 30);
        assertTrue(box.transform.getGlobalPositionY() < 0f);

        int objects = Engine.physicsEngine.dynamicsWorld.getNumCollisionObjects();
        WorldInstantiate.delete(box);
        frames(renderer, 3);
        assertEquals(objects - 1, Engine.physicsEngine.dynamicsWorld.getNumCollisionObjects());
    }

    /**
     * A Model collider uses its model's triangles where its object stands: a box comes to rest on
     * a two-triangle floor mesh, and a ray down onto the mesh reads the texture UV at the hit.
     */
    @Test
    public void rigidbodyRestsOnMeshColliderAndRayReadsItsUV() throws Exception {
        OGLRenderer renderer = start();
        Vector3Buffer vertices = new Vector3Buffer(4);
        Vector2Buffer uvs = new Vector2Buffer(4);
        Vector3Buffer normals = new Vector3Buffer(4);
        float[][] corners = {{-5, -5}, {5, -5}, {5, 5}, {-5, 5}};
        for (int i = 0; i < 4; i++) {
            vertices.set(i, corners[i][0], 0, corners[i][1]);
            uvs.set(i, (corners[i][0] + 5) / 10, (corners[i][1] + 5) / 10);
            normals.set(i, 0, 1, 0);
        }
        Point3Buffer triangles = new Point3Buffer(2);
        triangles.set(0, 0, 2, 1);
        triangles.set(1, 0, 3, 2);
        Vertex mesh = new Vertex();
        mesh.setVertices(vertices);
        mesh.setNormals(normals);
        mesh.setUVs(uvs);
        mesh.setTriangles(triangles);
        Collider collider = new Collider();
        collider.shape = Collider.Type.Model;
        GameObject floor = new GameObject("Floor", new Transform(), new ModelRenderer(mesh));
        floor.addComponent(collider);
        floor.transform.setPosition(10, 0, 0);
        floor.getObjectPhysics().setPhysicsController(new Staticbody());
        WorldInstantiate.instantiate(floor);
        GameObject box = body("Box", new Rigidbody(), 12, 3, 1, 1, 1, 1);

        frames(renderer, 120);
        assertEquals(0.5f, box.transform.getGlobalPositionY(), 0.05f);

        LaserHit hit = new Laser().traceColliders(new Ray(new Vector3(7.5f, 5, -2.5f), new Vector3(0, -1, 0), 10));
        assertNotNull(hit);
        assertSame(floor, hit.gameObject);
        assertSame(collider, hit.collider);
        assertEquals(0f, hit.point.getY(), 1e-3f);
        assertEquals(0.25f, hit.uvCoord.getX(), 1e-3f);
        assertEquals(0.25f, hit.uvCoord.getY(), 1e-3f);
    }
}
