/*
 * Robolectric tests of game scripts on the running player: each test launches the player, attaches
 * or loads scripts, then calls renderer.onDrawFrame on the test thread to step frames. spawn
 * places a scripted object in the loaded world. console filters the log entries Robolectric
 * captured under the "Console" tag. Tests share static engine state (JCompiler's classes,
 * WorldController.loadedWorld, ProjectController's location) and set what they need by hand,
 * sometimes by reflection on private fields.
 */
package JAVARuntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.CompiledDictionary;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.SearchListener;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JCompiler;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaMetaInfo;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.LoadedClass;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent;
import com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates.InstantiateDic;
import com.evterio.hotelofslendrina.Engines.Engine.World.Instantiates.InstantiateObj;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scripts on objects of the running player, drawn frame by frame as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    /**
     * Puts an object in the loaded world with the script's engine component on it, as a world
     * loader would (nothing in the player attaches scripts by itself).
     */
    private static GameObject spawn(Component script) {
        Transform transform = new Transform();
        transform.setPosition(0, 0, 4);
        GameObject object = new GameObject("Scripted", transform);
        WorldInstantiate.instantiate(object);
        object.addComponent(script.getEngineComponent());
        return object;
    }

    /**
     * The console's messages of the given level that contain the given text.
     */
    private static List<String> console(int type, String part) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every android.util.Log call made during the test; entries are filtered
        // here by level and substring and stay in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console"))
            if (item.type == type && item.msg.contains(part)) messages.add(item.msg);
        return messages;
    }

    /**
     * The script comes from the JCompiler as the loader hands it on, is started once on the
     * engine thread, then runs every frame and moves its object through its Transform.
     */
    @Test
    public void aScriptOnAnObjectStartsOnceThenRunsEachFrameAndMovesIt() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        // Registers the test class under the name MoveScript, so the compiler's lookup finds it
        // without compiling any source.
        JCompiler.addUserClass(new LoadedClass(new JavaMetaInfo("MoveScript.java", "", "MoveScript"), "MoveScript", MoveScript.class));
        final Component[] found = new Component[1];
        // found[0] is read right after this call, so the test relies on the listener firing before
        // the call returns; onError turns a failed lookup into a test failure.
        Core.jCompiler.trySearchClassHasComponent("MoveScript", new SearchListener() {
            @Override
            public void resultComponent(Component component, Class classAddress) {
                found[0] = component;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        MoveScript script = (MoveScript) found[0];
        GameObject object = spawn(script);

        Start.play(renderer, 320, 240, 1);
        // Stops once five updates have run. The cap of 50 frames bounds the loop if updates never
        // come, and the assertion below then fails.
        for (int i = 0; i < 50 && script.updates < 5; i++) renderer.onDrawFrame(Start.gl());
        assertEquals(5, script.updates);
        assertEquals(1, script.starts);
        assertSame(Thread.currentThread(), script.startThread);
        // Halfway: the ease-in-out curve is at 0.5 and the arch at its top.
        assertEquals("( 5.0 , 1.0 , 4.0 )", object.getTransform().getPosition().toString());
        // Twenty more frames make 25 updates. From the tenth update on, t is clamped to 1, so x =
        // 10 and y = sin(π), which is close to 0 and is therefore compared within a tolerance.
        for (int i = 0; i < 20; i++) renderer.onDrawFrame(Start.gl());
        assertEquals(1, script.starts);
        assertEquals(25, script.updates);
        assertEquals(10f, object.getTransform().getPosition().getX(), 1e-4f);
        assertEquals(0f, object.getTransform().getPosition().getY(), 1e-4f);
        assertEquals(4f, object.getTransform().getPosition().getZ(), 1e-4f);

        // Exactly one line names MoveScript, so start logged once. Position lines are picked by
        // their "( " prefix, one per update, so index 4 is the fifth update.
        assertEquals(Collections.singletonList("MoveScript started"), console(Log.INFO, "MoveScript"));
        List<String> positions = console(Log.INFO, "( ");
        assertEquals(25, positions.size());
        assertEquals("( 5.0 , 1.0 , 4.0 )", positions.get(4));
    }

    /**
     * A script saved on objects of the project's start world: the player's load makes one script
     * for each with the values saved with it, runs it (start once, then every frame), and a copy of
     * the object, as a placed prefab, gets a script of its own. A class the dictionary lacks is
     * reported and the rest of its object runs.
     */
    @Test
    public void scriptsSavedInTheStartWorldRunWithTheirOwnValues() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        // compiledDictionary is private, so reflection installs a dictionary listing only Spinner
        // before loadRuntimeZip runs; Gson accepts the single-quoted JSON.
        Field dictionary = JCompiler.class.getDeclaredField("compiledDictionary");
        dictionary.setAccessible(true);
        dictionary.set(Core.jCompiler, ClassExporter.getBuilder().fromJson("{'javaScripts':[{'className':'Spinner','filePath':'Spinner.java','metaFolder':''}]}", CompiledDictionary.class));
        Core.jCompiler.loadRuntimeZip();

        // The world to be saved holds two spinners with distinct settings, each on an object with
        // a Light, and a Lamp whose script class Missing is absent from the dictionary.
        World saved = new World();
        for (int i = 1; i <= 2; i++) {
            Spinner spinner = new Spinner();
            // For i = 1 this gives speed 1.5, label "spinner 1" and axis y 1; for i = 2 it gives
            // 3.0, "spinner 2" and y 2.
            spinner.speed = i * 1.5f;
            spinner.label = "spinner " + i;
            spinner.axis = new Vector3(0, i, 0);
            GameObject object = new GameObject("Spinner" + i, new Transform(), new Light());
            object.addComponent(spinner.getEngineComponent());
            saved.getObjects().add(object);
        }
        JavaComponent missing = new JavaComponent();
        missing.className = "Missing";
        GameObject lamp = new GameObject("Lamp", new Transform(), missing);
        lamp.addComponent(new Light());
        saved.getObjects().add(lamp);
        File project = Files.createTempDirectory("project").toFile();
        // The world is saved as start.world in a temporary project folder, and the private static
        // location is pointed at that folder. loadedWorld is cleared so that the second play is
        // expected to load this file.
        Files.write(new File(project, "start.world").toPath(), saved.serialize().toString().getBytes(StandardCharsets.UTF_8));
        Field location = ProjectController.class.getDeclaredField("loadedProjectLocation");
        location.setAccessible(true);
        location.set(null, project.getAbsolutePath());
        WorldController.loadedWorld = null;

        Start.play(renderer, 320, 240, 4);
        // The same list is read by index after the prefab placements, which are expected at
        // indexes 3 and 4.
        List<GameObject> objects = WorldController.loadedWorld.getObjects();
        File prefab = new File(project, "spinner.prefab");
        // The prefab is the second spinner's object serialized, so each placed copy should carry
        // "spinner 2", speed 3.0 and axis y 2.
        Files.write(prefab.toPath(), saved.getObjects().get(1).serialize().toString().getBytes(StandardCharsets.UTF_8));
        InstantiateObj placed = new InstantiateObj(InstantiateObj.Type.PREFAB, prefab.getAbsolutePath(), "Spinner", null);
        WorldInstantiate.instantiate(new InstantiateDic(placed));
        WorldInstantiate.instantiate(new InstantiateDic(placed));
        for (int i = 0; i < 3; i++) renderer.onDrawFrame(Start.gl());

        Spinner[] spinners = new Spinner[4];
        for (int i = 0; i < 4; i++) {
            // Maps i to an object index. Indexes 0 and 1 are the loaded spinners, 2 is the Lamp
            // and is skipped, and 3 and 4 are the prefab copies. n is the expected spinner number:
            // 1 for i = 0 and 2 for the rest.
            GameObject owner = objects.get(i < 2 ? i : i + 1);
            int n = java.lang.Math.min(i + 1, 2);
            assertTrue(owner.findComponent(Type.Light) != null);
            spinners[i] = (Spinner) owner.findComponent(Type.JavaComponent).toJAVARuntime();
            assertSame(owner, spinners[i].getEngineComponent().gameObject);
            assertEquals(1, spinners[i].starts);
            assertFalse(spinners[i].inEditor);
            assertEquals("spinner " + n, spinners[i].label);
            assertEquals(n * 1.5f, spinners[i].speed, 0);
            assertEquals(n, spinners[i].axis.getY(), 0);
        }
        // Six updates for a start-world spinner against two for a prefab copy: the loaded spinners
        // already ran during play, while the copies only see the three frames drawn here, two of
        // them as updates.
        assertEquals(6, spinners[0].updates);
        assertEquals(2, spinners[3].updates);
        assertNotSame(spinners[2], spinners[3]);

        assertEquals(Collections.singletonList("Missing: Script not found"), console(Log.ERROR, "Missing"));
        assertTrue(objects.get(2).findComponent(Type.Light) != null);
    }

    /**
     * A hook that throws goes to the console as an error; the script counts as started and runs
     * on in the next frames.
     */
    @Test
    public void aThrowingHookIsReportedAndTheScriptRunsOn() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        final int[] updates = new int[1];
        spawn(new Component() {
            @Override
            public void start() {
                throw new IllegalStateException("start failed");
            }

            @Override
            public void update() {
                updates[0]++;
                // Only the first update throws, so the later count shows the script kept receiving
                // updates after the failure.
                if (updates[0] == 1) throw new ArithmeticException("update failed");
            }
        });
        Start.play(renderer, 320, 240, 6);

        assertTrue(updates[0] >= 3);
        // The leading space in " failed" matches both messages. Exactly two errors are expected,
        // start first and update second, each beginning with the exception class and message.
        List<String> errors = console(Log.ERROR, " failed");
        assertEquals(errors.toString(), 2, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("java.lang.IllegalStateException: start failed"));
        assertTrue(errors.get(1), errors.get(1).startsWith("java.lang.ArithmeticException: update failed"));
        assertFalse(errors.get(1), errors.get(1).contains("JavaComponent"));
    }

    /**
     * The API touches the engine only from the engine's threads: from any other it throws.
     */
    @Test
    public void theApiRefusesCallsFromOtherThreads() throws Exception {
        Start.play(Start.renderer(Start.launch()), 320, 240, 1);
        // On the thread that drove play, this call must not throw; the worker below makes the same
        // call and must throw.
        Thread.requestEngineThread();

        final Throwable[] thrown = new Throwable[1];
        // java.lang.Thread is spelled out because this package has its own Thread class, the one
        // whose requestEngineThread is tested.
        java.lang.Thread worker = new java.lang.Thread(new java.lang.Runnable() {
            @Override
            public void run() {
                try {
                    Thread.requestEngineThread();
                } catch (Throwable e) {
                    // Throwable is caught so the failure is handed back to the test thread instead
                    // of ending the worker unseen.
                    thrown[0] = e;
                }
            }
        }, "worker");
        worker.start();
        worker.join();
        assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof IllegalStateException);
        assertTrue(thrown[0].getMessage(), thrown[0].getMessage().endsWith("current thread: worker"));
    }
}
