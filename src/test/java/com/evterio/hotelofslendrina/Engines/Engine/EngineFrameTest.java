/*
 * Each test launches the player, adds objects through WorldInstantiate and advances the engine
 * with a fixed number of onDrawFrame calls. It then reads what was recorded: the Recorder's call
 * lists, counters bumped by modules and runnables, or transform positions. Sequential calls and
 * parallel calls are kept in separate lists, so each stage's order can be checked on its own. The
 * frame counts in each test are part of the expectation, since each frame yields at most one call
 * of each kind.
 */
package com.evterio.hotelofslendrina.Engines.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics;
import com.evterio.hotelofslendrina.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evterio.hotelofslendrina.Engines.Engine.Modules.UpdateModule;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Runnables.EngineRunnable;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's frame as the player runs it: components' start, update and parallel update,
 * their disabled variants, update modules, fixed framing and low-priority tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineFrameTest {

    /**
     * Writes down each call the engine makes to it; the parallel calls apart, as they run on the
     * engine's workers.
     */
    public static class Recorder extends Component {
        /**
         * Both lists are synchronized because the engine may append to them from its worker
         * threads. Entries appear in the order the calls arrive.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        public final List<String> parallel = Collections.synchronizedList(new ArrayList<>());

        public Recorder() {
            super("Recorder");
        }

        @Override
        public void start(GameObject gameObject, boolean isEditor) {
            calls.add("start");
        }

        @Override
        public void update(GameObject gameObject, boolean isEditor) {
            calls.add("update");
        }

        @Override
        public void disabledUpdate(GameObject gameObject, boolean isEditor) {
            calls.add("disabled");
        }

        @Override
        public void parallelStart(GameObject gameObject, boolean isEditor) {
            parallel.add("start");
        }

        @Override
        public void parallelUpdate(GameObject gameObject, boolean isEditor) {
            parallel.add("update");
        }

        @Override
        public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
            parallel.add("disabled");
        }

        /**
         * The tests expect exactly one "detach" after an object is destroyed or the component is
         * removed, and no updates after it.
         */
        @Override
        public void onDetach() {
            calls.add("detach");
        }
    }

    /**
     * Launches the player and sets it playing at 320 x 240 before any test object is added.
     */
    private static OGLRenderer start() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);
        return renderer;
    }

    /**
     * Draws exactly count frames with a 5 ms pause each, unlike a wait loop, so call counts per
     * frame stay exact.
     */
    private static void frames(OGLRenderer renderer, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(5);
        }
    }

    @Test
    public void componentsStartOnceThenUpdateEachFrameUntilTheirObjectIsDestroyed() throws Exception {
        OGLRenderer renderer = start();
        Recorder recorder = new Recorder();
        GameObject object = new GameObject("Recorded", new Transform(), recorder);
        WorldInstantiate.instantiate(object);

        // After three frames, both lists are expected to hold one start followed by two updates.
        frames(renderer, 3);
        assertTrue(WorldController.loadedWorld.getObjects().contains(object));
        assertEquals(Arrays.asList("start", "update", "update"), recorder.calls);
        assertEquals(Arrays.asList("start", "update", "update"), recorder.parallel);

        // Once destroyed, the component gets only the detach call. The parallel list stays at its
        // three entries.
        object.Destroy();
        frames(renderer, 3);
        assertEquals(Arrays.asList("start", "update", "update", "detach"), recorder.calls);
        assertEquals(3, recorder.parallel.size());
    }

    /**
     * A disabled component, or any component of a disabled object or of a child of one, gets only
     * the disabled calls; enabled again, it starts. A removed component is called no more.
     */
    @Test
    public void disabledAndRemovedComponents() throws Exception {
        OGLRenderer renderer = start();
        Recorder off = new Recorder();
        // The component is disabled before it ever runs, so it must never be started while off.
        off.enabled = false;
        GameObject object = new GameObject("On", new Transform(), off);
        Recorder inOffObject = new Recorder(), inOffChild = new Recorder();
        // The object is disabled in its JSON. Its child, and components added to either one later,
        // must inherit the disabled state.
        GameObject offObject = GameObject.deserialize("{name:Off,enabled:false,children:[{name:Child}]}", true, false);
        offObject.addComponent(inOffObject);
        offObject.childAt(0).addComponent(inOffChild);
        WorldInstantiate.instantiate(object);
        WorldInstantiate.instantiate(offObject);

        // Two frames give each of the three recorders two disabled calls on both lists, and no
        // start.
        frames(renderer, 2);
        for (Recorder recorder : new Recorder[]{off, inOffObject, inOffChild}) {
            assertEquals(Arrays.asList("disabled", "disabled"), recorder.calls);
            assertEquals(Arrays.asList("disabled", "disabled"), recorder.parallel);
        }

        // Re-enabled, the component starts on the next frame and updates on the one after.
        off.enabled = true;
        frames(renderer, 2);
        assertEquals(Arrays.asList("disabled", "disabled", "start", "update"), off.calls);
        assertEquals(Arrays.asList("disabled", "disabled", "start", "update"), off.parallel);

        // removeComponent reports success. The removed component then gets a detach, no further
        // parallel calls (the list stays at 4), and leaves the object with no components.
        assertTrue(object.removeComponent(off));
        frames(renderer, 2);
        assertEquals(Arrays.asList("disabled", "disabled", "start", "update", "detach"), off.calls);
        assertEquals(4, off.parallel.size());
        assertEquals(0, object.componentCount());
    }

    /**
     * A copy is a new object: new unique GUIDs for it, its children and its components, the
     * duplicable GUID kept, settings copied; components that can't be copied are left out.
     */
    @Test
    public void cloneGivesNewUniqueGuids() throws Exception {
        // The returned renderer is not needed, but the engine must be running for cloning.
        start();
        Light light = new Light(Light.Type.Spot, 3);
        GameObject object = new GameObject("Lamp", new Transform(), light);
        object.addComponent(new Recorder());
        object.getChildren().add(new GameObject("Child", new Transform()));
        // The child's parent link is set by hand. The copy is expected to point its own child back
        // at the copy, not at the source.
        object.childAt(0).parent = object;
        object.transform.setPosition(1, 2, 3);

        GameObject copy = object.clone();
        // The unique GUID must differ while the duplicable GUID stays the same. The child gets a
        // new unique GUID as well.
        assertNotEquals(object.getGuid().getUniqueGUID(), copy.getGuid().getUniqueGUID());
        assertEquals(object.getGuid().getDuplicableGUID(), copy.getGuid().getDuplicableGUID());
        assertNotEquals(object.childAt(0).getGuid().getUniqueGUID(), copy.childAt(0).getGuid().getUniqueGUID());
        assertSame(copy, copy.childAt(0).parent);
        assertEquals(2, copy.transform.getPositionY(), 0);
        // A component count of 1 means only the Light carries over. Its settings are copied and it
        // is bound to the copy's object.
        assertEquals(1, copy.componentCount());
        Light lightCopy = (Light) copy.componentAt(0);
        assertNotEquals(light.getUniqueGUID(), lightCopy.getUniqueGUID());
        assertEquals(3, lightCopy.intensity, 0);
        assertEquals(Light.Type.Spot, lightCopy.type);
        assertSame(copy, lightCopy.gameObject);
    }

    /**
     * A module runs in the parallel stage each frame while attached; a module that detaches
     * itself stops.
     */
    @Test
    public void updateModulesRunWhileAttached() throws Exception {
        OGLRenderer renderer = start();
        final AtomicInteger runs = new AtomicInteger();
        UpdateModule module = new UpdateModule() {
            @Override
            public void parallelUpdate() {
                // On its third run, the module detaches itself from inside its own update.
                if (runs.incrementAndGet() == 3) detach();
            }
        };
        // Attaching twice still yields exactly three runs over five frames, and no run after the
        // self-detach. Attaching again then gives exactly one run in one frame.
        module.attach();
        module.attach();
        frames(renderer, 5);
        assertEquals(3, runs.get());
        module.attach();
        frames(renderer, 1);
        assertEquals(4, runs.get());
    }

    /**
     * A delayed runnable interrupted while it waits never runs.
     */
    @Test
    public void interruptedDelayedRunnableNeverRuns() throws Exception {
        OGLRenderer renderer = start();
        final AtomicInteger runs = new AtomicInteger();
        // The task counts each run and returns false. It is interrupted after two frames, and the
        // count must still be 0 after thirty more.
        EngineRunnable delayed = new EngineRunnable(() -> {
            runs.incrementAndGet();
            return false;
        }, 20);
        Engine.runOnEngine(delayed);
        frames(renderer, 2);
        Engine.interrupt(delayed);
        frames(renderer, 30);
        assertEquals(0, runs.get());
    }

    /**
     * Registered low-priority tasks run on the controller's thread, every few frames.
     */
    @Test
    public void lowPriorityTasksRun() throws Exception {
        OGLRenderer renderer = start();
        final CountDownLatch ran = new CountDownLatch(2);
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        LPTaskController.addTask(() -> {
            threads.add(Thread.currentThread());
            ran.countDown();
        });
        // Up to 200 frames are drawn, stopping early once the latch reaches zero. Needing two runs
        // shows the task is repeated, not run once.
        for (int i = 0; i < 200 && ran.getCount() > 0; i++) frames(renderer, 1);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The task must have run on some thread other than the test thread that draws frames.
        assertNotEquals(Thread.currentThread(), threads.get(0));
    }

    /**
     * Voxel physics steps at its fixed rate: a body with nothing under it falls.
     */
    @Test
    public void fixedFramingStepsVoxelPhysics() throws Exception {
        OGLRenderer renderer = start();
        // A body with voxel physics starts at y 100 with nothing below it.
        GameObject body = new GameObject("Body", new Transform(), new VoxelPhysics());
        body.transform.setPosition(0, 100, 0);
        WorldInstantiate.instantiate(body);
        // Frames are 50 ms apart, so about 1.5 s of wall time passes, enough for fixed-rate
        // physics steps to happen.
        for (int i = 0; i < 30; i++) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(50);
        }
        assertNotNull(body.findComponent(Component.Type.VoxelPhysics));
        // The component must still be present, and the body must have dropped more than one unit.
        assertTrue(body.transform.getPositionY() < 99);
    }
}
