/*
 * Runs the player under Robolectric and checks how worlds come from JSON files and how objects
 * enter, move within and leave the running world. All tests share the engine's static state: start
 * launches the player and draws one 320×240 frame so a world is loaded, frames draws further
 * frames, and load writes JSON to a temporary file and loads it as the current world.
 * Instantiation, moves and destruction are always followed by frames before their effect is
 * asserted, since the class comment places that effect at frame start.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.EngineFrameTest.Recorder;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.TagSystem.Tag;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates.InstantiateDic;
import com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates.InstantiateObj;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Worlds as the player has them: read from their file, objects instantiated, moved between
 * parents and destroyed at frame start, tagged objects found through their tag.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Launches the player and draws one frame so the engine and a loaded world exist before a test
     * adds to it.
     */
    private static OGLRenderer start() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        return renderer;
    }

    private static void frames(OGLRenderer renderer, int count) {
        // Each call draws one frame, giving pending instantiations, moves and destructions a frame
        // to take effect in.
        for (int i = 0; i < count; i++) renderer.onDrawFrame(Start.gl());
    }

    private World load(String json) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // loadWorld also makes the result WorldController.loadedWorld, as
        // unreadableWorldsAndComponents asserts.
        return Core.worldController.loadWorld(file.getAbsolutePath(), RuntimeEnvironment.getApplication());
    }

    /**
     * The player opens its project's start world when the surface is created: its objects, their
     * transforms, children and components as the world file holds them.
     */
    @Test
    public void playerLoadsTheStartWorldWithObjectsTransformsAndComponents() throws Exception {
        // The renderer is created but no frame is drawn yet, so the start world is only opened by
        // Start.play below, after the project location is set.
        OGLRenderer renderer = Start.renderer(Start.launch());
        World saved = new World();
        GameObject lamp = new GameObject("Lamp", new Transform(new Vector3(1, 2, 3)), new Light(Light.Type.Sun, 2));
        lamp.getChildren().add(new GameObject("Bulb", new Transform(new Vector3(0, 1, 0)), new Light(Light.Type.Point, 1)));
        saved.getObjects().add(lamp);
        // A project on disk, as the player finds it, whose start world is that one.
        File project = temp.newFolder("project");
        // The world file is produced by serialize, so the test covers a round trip through the
        // same format the player reads.
        Files.write(new File(project, "start.world").toPath(), saved.serialize().toString().getBytes(StandardCharsets.UTF_8));
        // The project location is a private static field, set here through reflection; the player
        // then finds start.world in that folder.
        Field location = ProjectController.class.getDeclaredField("loadedProjectLocation");
        location.setAccessible(true);
        location.set(null, project.getAbsolutePath());
        // Clearing the loaded world means the world checked below can only be the one read during
        // Start.play.
        WorldController.loadedWorld = null;

        Start.play(renderer, 320, 240, 1);
        World world = WorldController.loadedWorld;
        assertTrue(WorldController.isLoaded());
        assertEquals(1, world.getObjects().size());
        GameObject loaded = world.getObjects().get(0);
        assertEquals("Lamp", loaded.getName());
        // Unique GUIDs survive the round trip, which is what lets findObjectWithUniqueGUID below
        // locate the loaded child by the original child's GUID.
        assertEquals(lamp.getGuid().getUniqueGUID(), loaded.getGuid().getUniqueGUID());
        assertEquals(3, loaded.transform.getPositionZ(), 0);
        Light light = (Light) loaded.findComponent(Component.Type.Light);
        assertEquals(Light.Type.Sun, light.type);
        assertEquals(2, light.intensity, 0);
        assertSame(loaded, light.gameObject);
        GameObject bulb = loaded.childAt(0);
        assertEquals("Bulb", bulb.getName());
        assertSame(loaded, bulb.parent);
        assertEquals(Light.Type.Point, ((Light) bulb.findComponent(Component.Type.Light)).type);
        assertSame(bulb, WorldUtils.findObjectWithUniqueGUID(lamp.childAt(0).getGuid().getUniqueGUID(), world));
        // Global Y is the parent's 2 plus the child's local 1 = 3, with no rotation or scale
        // between them.
        assertEquals(3, bulb.transform.getGlobalPosition().getY(), 1e-4f);
        // masterParent is the top-level ancestor; with one level of nesting it is also the direct
        // parent.
        assertSame(loaded, bulb.masterParent);
    }

    /**
     * A prefab file placed twice gives two objects with their own unique GUIDs (the duplicable one
     * shared) and their components.
     */
    @Test
    public void prefabsArePlacedWithNewUniqueGuids() throws Exception {
        OGLRenderer renderer = start();
        GameObject prefab = new GameObject("Prefab", new Transform(), new Light(Light.Type.Spot, 5));
        File file = temp.newFile("lamp.prefab");
        Files.write(file.toPath(), prefab.serialize().toString().getBytes(StandardCharsets.UTF_8));
        // The same InstantiateObj entry is passed for both placements.
        InstantiateObj placed = new InstantiateObj(InstantiateObj.Type.PREFAB, file.getAbsolutePath(), "Lamp", null);
        int before = WorldController.loadedWorld.getObjects().size();
        WorldInstantiate.instantiate(new InstantiateDic(placed));
        WorldInstantiate.instantiate(new InstantiateDic(placed));
        frames(renderer, 1);
        List<GameObject> objects = WorldController.loadedWorld.getObjects();
        assertEquals(before + 2, objects.size());
        // New objects are appended after the existing ones, in the order they were instantiated.
        GameObject a = objects.get(before), b = objects.get(before + 1);
        assertNotEquals(prefab.getGuid().getUniqueGUID(), a.getGuid().getUniqueGUID());
        assertNotEquals(a.getGuid().getUniqueGUID(), b.getGuid().getUniqueGUID());
        // The duplicable GUID stays the prefab's while each placement gets a fresh unique one.
        assertEquals(prefab.getGuid().getDuplicableGUID(), b.getGuid().getDuplicableGUID());
        assertEquals(5, ((Light) b.findComponent(Component.Type.Light)).intensity, 0);
    }

    /**
     * A missing or broken world file gives an empty world; an unknown component is left out and
     * the rest of its object kept; the objects of the world left behind are destroyed.
     */
    @Test
    public void unreadableWorldsAndComponents() throws Exception {
        start();
        // Keys and values are unquoted, and the loader accepts this lenient JSON; the unknown
        // component comes first so the test also checks that the entry after it is still read.
        World world = load("{objects:[{name:A,serializedComponents:[{serializedComponentType:NoSuchComponent},"
                + "{serializedComponentType:Light,intensity:4}]}]}");
        GameObject a = world.getObjects().get(0);
        assertEquals(1, a.componentCount());
        assertEquals(4, ((Light) a.componentAt(0)).intensity, 0);

        // A truncated file gives an empty world rather than an exception, and that world still
        // becomes the loaded one.
        World broken = load("{objects:");
        assertEquals(0, broken.getObjects().size());
        assertSame(broken, WorldController.loadedWorld);
        // Loading the new world marks the previous world's objects as garbage.
        assertTrue(a.isGarbage());

        // A path that does not exist behaves like the broken file.
        World missing = Core.worldController.loadWorld(new File(temp.getRoot(), "none.world").getAbsolutePath(), RuntimeEnvironment.getApplication());
        assertEquals(0, missing.getObjects().size());
        assertSame(missing, WorldController.loadedWorld);
    }

    @Test
    public void objectsAreInstantiatedParentedMovedAndDestroyed() throws Exception {
        OGLRenderer renderer = start();
        GameObject parent = new GameObject("Parent", new Transform(new Vector3(10, 0, 0)));
        GameObject child = new GameObject("Child", new Transform(new Vector3(1, 0, 0)));
        Recorder recorder = new Recorder();
        child.addComponent(recorder);
        WorldInstantiate.instantiate(parent);
        // The two-argument form makes child a child of parent, not a top-level object.
        WorldInstantiate.instantiate(child, parent);
        frames(renderer, 1);
        World world = WorldController.loadedWorld;
        assertTrue(world.getObjects().contains(parent));
        assertFalse(world.getObjects().contains(child));
        assertSame(parent, child.parent);
        assertSame(parent, child.masterParent);
        // Parent at X 10 plus the child's local X 1 gives global X 11.
        assertEquals(11, child.transform.getGlobalPosition().getX(), 1e-4f);

        // To the top level it keeps its place in the world, and back under the parent too.
        WorldInstantiate.makeMove(child, null);
        frames(renderer, 1);
        assertTrue(world.getObjects().contains(child));
        assertFalse(parent.getChildren().contains(child));
        assertNull(child.parent);
        assertEquals(11, child.transform.getPositionX(), 1e-4f);
        // Back under the parent, the local X is recomputed as 11 − 10 = 1, so the global X stays
        // 11.
        WorldInstantiate.makeMove(child, parent);
        frames(renderer, 1);
        assertFalse(world.getObjects().contains(child));
        assertEquals(Arrays.asList(child), parent.getChildren());
        assertEquals(1, child.transform.getPositionX(), 1e-4f);
        assertEquals(11, child.transform.getGlobalPosition().getX(), 1e-4f);

        // A destroyed child leaves its parent and stops at the next frame; a destroyed top-level
        // object leaves the world.
        child.Destroy();
        // Two frames after Destroy the child is gone from its parent and the recorder's last call
        // is detach.
        frames(renderer, 2);
        assertTrue(parent.getChildren().isEmpty());
        assertTrue(child.isGarbage());
        assertFalse(parent.isGarbage());
        assertEquals("detach", recorder.calls.get(recorder.calls.size() - 1));
        int calls = recorder.calls.size();
        // Further frames record nothing, so the destroyed child's component gets no more
        // callbacks.
        frames(renderer, 2);
        assertEquals(calls, recorder.calls.size());
        parent.Destroy();
        frames(renderer, 1);
        assertFalse(world.getObjects().contains(parent));
        assertTrue(parent.isGarbage());
    }

    /**
     * An object of the world file carries its tag: the tag lists it once it is in the running
     * world, and no more once it is destroyed.
     */
    @Test
    public void tagsFindTheirObjects() throws Exception {
        OGLRenderer renderer = start();
        // The tag is registered in the game settings first; the world file refers to it only by
        // its GUID.
        Engine.getGameSettings().getTagSystem().addTag("Enemy");
        Tag tag = Engine.getGameSettings().getTagSystem().getTagByName("Enemy");
        // Only the first object carries the tag, so after a frame the tag's list must hold exactly
        // one object.
        World world = load("{objects:[{name:Tagged,tag:{guid:'" + tag.getGuid() + "'}},{name:Untagged}]}");
        frames(renderer, 1);
        GameObject tagged = world.getObjects().get(0);
        assertEquals(1, tag.syncObjectCount());
        assertSame(tagged, tag.syncObjectAt(0));

        tagged.Destroy();
        frames(renderer, 1);
        // Destroying the object removes it from the tag's list.
        assertEquals(0, tag.syncObjectCount());
    }

    /**
     * An object of the old format has its components read through the V1 loaders and turned into
     * current ones, in its children too.
     */
    @Test
    public void oldFormatObjectsAreUpgraded() throws Exception {
        OGLRenderer renderer = start();
        // Old-format objects hold a components array of type plus a per-type payload key, instead
        // of serializedComponents.
        World world = load("{objects:[{name:Old,components:["
                + "{type:Light,light_value:{type:Spot,intensity:3}},"
                + "{type:MeshRenderer,meshRenderer:{modelFile:'box.obj',materialFile:'red.material',castShadow:false}},"
                + "{type:Rigidbody,rigidbody:{mass:5}},"
                + "{type:VehicleWheel,vehicleWheel:{radius:0.4,isModel:false}},"
                + "{type:HPOP,hpop:{hpopFile:'a.hpop'}},"
                + "{type:SoundListener,soundListener:{}}],"
                + "children:[{name:OldChild,components:[{type:Light,light_value:{}}]}]}]}");
        GameObject old = world.getObjects().get(0);
        // Once upgraded, the deprecated list is cleared to null.
        assertNull(old.getDeprecatedComponents());
        Light light = (Light) old.findComponent(Component.Type.Light);
        assertEquals(Light.Type.Spot, light.type);
        assertEquals(3, light.intensity, 0);
        ModelRenderer renderer3d = (ModelRenderer) old.findComponent(Component.Type.ModelRenderer);
        assertFalse(renderer3d.castShadow);
        VehicleWheel wheel = (VehicleWheel) old.findComponent(Component.Type.VehicleWheel);
        assertEquals(0.4f, wheel.radius, 0);
        // isModel false reads as a physics wheel.
        assertEquals(VehicleWheel.Type.Physics, wheel.type);
        assertTrue(old.findComponent(Component.Type.HPOP) instanceof HPOP);
        // The rigidbody lands in the object's physics controller, not in its component list.
        assertEquals(5, ((Rigidbody) old.getObjectPhysics().getPhysicsController()).mass, 0);
        // Six old entries give four components, the light, model renderer, vehicle wheel and HPOP;
        // neither the rigidbody nor the sound listener adds one.
        assertEquals(4, old.componentCount());
        GameObject child = old.childAt(0);
        // An empty light_value gives a point light, and the child's components are upgraded too.
        assertEquals(Light.Type.Point, ((Light) child.findComponent(Component.Type.Light)).type);

        // The upgraded object survives two frames of the running world without being marked
        // garbage.
        frames(renderer, 2);
        assertFalse(old.isGarbage());
    }
}
