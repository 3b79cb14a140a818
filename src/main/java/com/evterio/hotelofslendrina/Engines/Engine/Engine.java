/*
 * Drives the per-frame engine loop on the OpenGL thread and lets other threads hand work to it.
 * Runnables from any thread go through an LMAX Disruptor ring buffer, whose consumer sorts them
 * into a run queue or a cancel queue. onFrameUpdate empties those queues on the GL thread after
 * updating the native GPU resource classes, and keeps an EngineRunnable or WeakRunnable alive
 * while its run returns true. onDrawFrame then walks the world in fixed phases: instantiation,
 * ghost objects, UI pre-update, pre-update, parallel component update, update, rendering with
 * physics running at the same time on a HyperThread, a latch join, then post-update.
 * afterFrameUpdate advances the frame counters that gate physics and normal-map work, and a world
 * change resets frameCount to zero.
 */
package com.evterio.hotelofslendrina.Engines.Engine;

import android.content.Context;
import android.util.Log;

import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.Batching.Native.NativeBatcher;
import com.evterio.hotelofslendrina.Engines.Engine.Brush.BrushLoader;
import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperParallelList;
import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;
import com.evterio.hotelofslendrina.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.WorldNavMesh;
import com.evterio.hotelofslendrina.Engines.Engine.NormalMapGenerator.NMGenerator;
import com.evterio.hotelofslendrina.Engines.Engine.ObjController.ObjController;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Runnables.EngineRunnable;
import com.evterio.hotelofslendrina.Engines.Engine.Runnables.RunEvent;
import com.evterio.hotelofslendrina.Engines.Engine.Runnables.WeakRunnable;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.GameSettings;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.SupremeUI;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.FontController;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.FontRenderer2D;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.R32F.NativeTextureR32F;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Manager.VertexManager;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldListener;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FBO;
import com.evterio.hotelofslendrina.Engines.Graphics.GraphicsEngine;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.VAOS.VBO;
import com.evterio.hotelofslendrina.Engines.Graphics.VAOS.VIO;
import com.evterio.hotelofslendrina.Engines.Input.Input;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeByteBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeCharBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngine;
import com.evterio.hotelofslendrina.Engines.Sound.Native.NativeSoundEmitter;
import com.evterio.hotelofslendrina.Engines.Utils.Invoke;
import com.evterio.hotelofslendrina.Engines.Utils.ResettableCountDownLatch;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class Engine {
    static {
        // Restart the frame counter whenever the world changes
        WorldController.addListener(new WorldListener() {
            @Override
            public void onWorldChange() {
                // Because onDrawFrame resets loadedFrameCount when it sees frameCount at 0, this
                // also restarts the physics warm-up and the loaded-frame count that nmGenerator
                // receives for the new world.
                Engine.frameCount = 0;
            }
        });
    }

    /**
     * Counts frames finished since the last world change: afterFrameUpdate adds one per frame and
     * the world listener resets it. updateComponents compares it with START_PHYSICS_AFTER_FRAMES
     * to hold back physics schedules.
     */
    public static int frameCount = 0;
    /**
     * Counts only drawn frames in which WorldController reports the world loaded, restarting on
     * the frame where frameCount is 0. Example: if loading takes 4 frames after a change, this
     * reaches 1 at frameCount 4 and 10 at frameCount 13, which is when physics simulation starts.
     */
    public static int loadedFrameCount = 0;
    /**
     * Loaded lazily by getGameSettings and guarded by settingsBlock.
     */
    private static GameSettings gameSettings;

    private final static ExecutorService runnableExec = Executors.newCachedThreadPool();
    /**
     * Ring buffer of 1024 RunEvent slots; the Disruptor needs a power-of-two size. Its single
     * handler, registered in the later static block, runs on a thread from runnableExec and only
     * moves pointers into runQueue or cancelQueue, so no runnable executes on that thread.
     */
    private final static Disruptor<RunEvent> runnableDisruptor = new Disruptor<>(RunEvent::new, 1024, runnableExec);
    /**
     * Scratch list for one pass of onFrameUpdate; it is filled, cancelled against, run and cleared
     * on the GL thread only.
     */
    private final static List<Object> runRunnables = new ArrayList<>();
    /**
     * Holds entries whose run returned true last frame, to be queued again ahead of the next pass.
     * It is an ArrayDeque with no locking, so only onFrameUpdate may touch it.
     */
    private final static Queue<Object> aliveRunnables = new ArrayDeque<>();
    /**
     * Blocking queues, because the Disruptor consumer thread adds to them while the GL thread
     * polls them.
     */
    private final static Queue<Object> runQueue = new LinkedBlockingQueue<>();
    private final static Queue<Object> cancelQueue = new LinkedBlockingQueue<>();
    /**
     * Assigned once by runnableDisruptor.start() in the later static block; every publish call
     * depends on that block having run.
     */
    private final static RingBuffer<RunEvent> runnableRingBuffer;

    /**
     * Physics schedules in updateComponents compare START_PHYSICS_AFTER_FRAMES with frameCount,
     * while physics simulation in updatePhysicsWorld compares it with loadedFrameCount.
     */
    public final static int START_NM_AFTER_FRAMES = 10, START_PHYSICS_AFTER_FRAMES = 10,
    START_NAVMESH_AFTER_FRAMES = 30, START_JAVA_AFTER_FRAMES = 10;

    public static List<Invoke> destroyInvokes = new ArrayList<>();

    private final static HyperParallelList<Component> parallelAllComponents = new HyperParallelList<>(100);
    /**
     * parallelUpdateComponents streams each registered component through
     * callParallelUpdateToComponent once per drawn frame.
     */
    private final static HyperParallelList.StreamListener<Component> parallelComponentsStreamListener = new HyperParallelList.StreamListener<Component>() {
        @Override
        public void on(Component object) {
            callParallelUpdateToComponent(object);
        }
    };

    /**
     * Pending adds and removes, each guarded by synchronizing on the list itself. They are applied
     * at the start of parallelUpdateComponents, so the HyperParallelList changes only between
     * streams.
     */
    private final static List<Component> appendParallelAllComponents = new ArrayList<>(10);
    private final static List<Component> removeParallelAllComponents = new ArrayList<>(10);

    //GameObjects
    private final static List<GameObject> ghostObjects = new ArrayList<>(10);
    /**
     * Ghost spawns and removals can be requested from any thread; onDrawFrame moves them into or
     * out of ghostObjects once per frame. It holds the list's lock for the whole drain, because
     * iterating a synchronized list is not atomic.
     */
    private final static List<GameObject> spawnGhosts = Collections.synchronizedList(new ArrayList<>());
    private final static List<GameObject> removeGhosts = Collections.synchronizedList(new ArrayList<>());

    /**
     * Per-frame statistics, reset at the start of a world frame and copied into the World fields
     * at its end. tempComponentCount is atomic because callParallelUpdateToComponent increments it
     * from the parallel stream.
     */
    public static final AtomicInteger tempObjCount = new AtomicInteger(), tempTransformCount = new AtomicInteger();
    private static final AtomicInteger tempComponentCount = new AtomicInteger();
    public static int tempPooledObjectCount = 0, tempRenderedPooledObjectCount = 0, tempPhysicsObjs = 0,
    tempPhysicsColliders = 0, tempDrawCalls = 0;

    @Deprecated
    public final static GraphicsEngine graphicsEngine = new GraphicsEngine();
    public final static PhysicsEngine physicsEngine = new PhysicsEngine();
    @Deprecated
    public final static Input input = new Input();
    /**
     * Lock for gameSettings, shared by getGameSettings and the settings update in onDrawFrame.
     */
    private final static Object settingsBlock = new Object();
    private final static NMGenerator nmGenerator = new NMGenerator();
    public final static WorldNavMesh worldNavMesh = new WorldNavMesh();
    public final static BrushLoader brushLoader = new BrushLoader();
    public final static FontController fontController = new FontController();
    public final static SupremeUI supremeUI = new SupremeUI();

    /**
     * Counts every completed frame and, unlike frameCount, is not reset by world changes.
     */
    private final static AtomicInteger frameID = new AtomicInteger();
    /**
     * World of the current draw, stored so that physicsRunnable can reach it from another thread.
     */
    private static World frameWorld;

    /**
     * Set by the surface and frame callbacks to whichever thread calls them, then compared by
     * identity to decide whether a caller is an engine thread.
     */
    private static Thread runningThread = null, physicsThread = null, soundThread = null, transformThread = null;

    /**
     * Joins the physics pass with rendering. physicsRunnable, or the failure path in onDrawFrame,
     * counts it down; onDrawFrame waits on it and then resets it for the next frame.
     */
    private static final ResettableCountDownLatch latch = new ResettableCountDownLatch(1);

    /**
     * Runs the runnable at once when called on the engine thread. From any other thread, or before
     * any surface or frame callback has run, it is published and runs once in the next
     * onFrameUpdate.
     */
    public static void runOnEngine(JAVARuntime.Runnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        if(runningThread != null) {
            Thread curThread = Thread.currentThread();
            if (curThread == runningThread) {
                runnable.run();
                return;
            }
        }

        // The translator stores the runnable in the claimed slot; the consumer then moves it into
        // runQueue.
        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(runnable);
                },
                runnable);
    }

    /**
     * Unlike runOnEngine, this always defers to the next onFrameUpdate, even when called on the
     * engine thread.
     */
    public static void postOnEngine(JAVARuntime.Runnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(runnable);
                },
                runnable);
    }

    /**
     * Publishes a cancel marker; in onFrameUpdate it removes the first matching pending or
     * repeating entry. A cancel that finds no match in that frame is dropped, so it does not stop
     * a runnable that arrives later.
     */
    public static void interrupt(JAVARuntime.Runnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(runnable);
                    event.setCancel(true);
                },
                runnable);
    }

    /**
     * On the engine thread it runs at once; if run returns true, control falls through and the
     * runnable is published to run again next frame, and onFrameUpdate keeps re-running it while
     * it returns true. Off the engine thread it is only published.
     */
    public static void runOnEngine(EngineRunnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        if(runningThread != null) {
            Thread curThread = Thread.currentThread();
            if (curThread == runningThread) {
                if(!runnable.run())
                    return;
            }
        }

        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(runnable);
                },
                runnable);
    }

    public static void interrupt(EngineRunnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(runnable);
                    event.setCancel(true);
                },
                runnable);
    }

    /**
     * Follows the same keep-alive rule as the EngineRunnable overload, but the queues hold only a
     * WeakReference. A runnable with no strong reference elsewhere may be collected and then
     * silently stops running.
     */
    public static void runOnEngine(WeakRunnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        if(runningThread != null) {
            Thread curThread = Thread.currentThread();
            if (curThread == runningThread) {
                if(!runnable.run())
                    return;
            }
        }

        final WeakReference<WeakRunnable> weakReference = new WeakReference<>(runnable);

        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(weakReference);
                },
                weakReference);
    }

    /**
     * Publishes the runnable itself rather than a WeakReference; onFrameUpdate matches it by
     * identity against the referents of queued WeakReferences.
     */
    public static void interrupt(WeakRunnable runnable){
        if(runnable == null)
            throw new NullPointerException("runnable can't be null");

        runnableRingBuffer.publishEvent((event, sequence, buffer) ->
                {
                    event.setPointer(runnable);
                    event.setCancel(true);
                },
                runnable);
    }

    /**
     * Queued rather than added directly, so the component joins the parallel stream at the next
     * parallelUpdateComponents.
     */
    public static void addParallelComponent(Component component){
        if(component == null)
            throw new NullPointerException("component can't be null");

        synchronized (appendParallelAllComponents){
            appendParallelAllComponents.add(component);
        }
    }

    /**
     * Removal also waits for the next parallelUpdateComponents. Removes are applied after adds, so
     * a component added and removed in the same frame ends up absent.
     */
    public static void removeParallelComponent(Component component){
        if(component == null)
            throw new NullPointerException("component can't be null");

        synchronized (removeParallelAllComponents){
            removeParallelAllComponents.add(component);
        }
    }

    public static int getFrameID() {
        return frameID.get();
    }

    /**
     * Returns false on every thread until runningThread has been set by a surface or frame
     * callback.
     */
    public static boolean isJavaRuntimeEngineThread(){
        if(runningThread != null){
            Thread curThread = Thread.currentThread();
            if(curThread == runningThread || curThread == physicsThread ||
            curThread == transformThread || curThread == soundThread)
                return true;
        }

        return false;
    }

    /**
     * True only for the thread that last ran onSurfaceCreated, onSurfaceChanged or onFrameUpdate.
     */
    public static boolean isOpenglEngineThread(){
        if(runningThread != null){
            Thread curThread = Thread.currentThread();
            return curThread == runningThread;
        }

        return false;
    }

    static {
        // Sorts each event by its cancel flag, then clears the slot, because the Disruptor reuses
        // RunEvent objects. The run publishers set only the pointer, so without this reset a later
        // run event in a reused slot would be treated as a cancel.
        runnableDisruptor.handleEventsWith(((event, sequence, endOfBatch) -> {
            Object pointer = event.getPointer();
            if(pointer != null) {
                if (!event.isCancel())
                    runQueue.add(pointer);
                else
                    cancelQueue.add(pointer);

                event.setCancel(false);
                event.setPointer(null);
            }
        }));
        // start() launches the consumer and returns the ring buffer that every publish method
        // uses.
        runnableRingBuffer = runnableDisruptor.start();
    }

    public static void coreStart(){

    }

    /**
     * Forwards the loss of the GL context to each class that holds native or GPU resources.
     */
    public static void lostContext(){
        NativeByteBuffer.lostContext();
        NativeFloatBuffer.lostContext();
        NativeIntBuffer.lostContext();
        NativeCharBuffer.lostContext();
        NativeSoundEmitter.lostContext();
        NativeBatcher.lostContext();
        HeapTexture.lostContext();
        NativeTextureRGBA4.lostContext();
        NativeTextureR32F.lostContext();
        FBO.lostContext();
        VBO.lostContext();
        VIO.lostContext();
        Shader.lostContext();
        ObjController.lostContext();
        VertexManager.lostContext();
        LPTaskController.lostContext();
        GraphicsEngine.lostContext();
        NMGenerator.lostContext();
        FontController.lostContext();
    }

    /**
     * A narrower notice than lostContext, sent only to some buffer and texture classes.
     */
    public static void surfaceDestroyed(){
        NativeFloatBuffer.surfaceDestroyed();
        NativeIntBuffer.surfaceDestroyed();
        HeapTexture.surfaceDestroyed();
        NativeTextureRGBA4.surfaceDestroyed();
        NativeTextureR32F.surfaceDestroyed();
    }

    /**
     * Records the GL thread and loads platform data before Input and the graphics engine
     * initialize, then loads the settings eagerly.
     */
    public static void onSurfaceCreated(GL10 gl, EGLConfig config){
        runningThread = Thread.currentThread();

        // onFrameUpdate and onDrawFrame return early until this load has happened.
        com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform.load(gl, config);

        Input.init();
        graphicsEngine.onSurfaceCreated(gl, config);

        getGameSettings();
    }

    public static void onSurfaceChanged(int width, int height){
        runningThread = Thread.currentThread();

        Screen.setWidth(width);
        Screen.setHeight(height);
    }

    /**
     * Native and GPU resource classes update first, so the runnables executed later in this method
     * see them current.
     */
    public static void onFrameUpdate(Context context){
        if(!com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform.isLoaded())
            return;

        runningThread = Thread.currentThread();

        NativeByteBuffer.update();
        NativeFloatBuffer.update();
        NativeIntBuffer.update();
        NativeCharBuffer.update();
        NativeSoundEmitter.update();
        NativeBatcher.update();
        HeapTexture.update();
        NativeTextureRGBA4.update();
        NativeTextureR32F.update();

        TextureInstance.update();
        FBO.update();
        VBO.update();
        VIO.update();
        Shader.update();
        ObjController.update();
        LPTaskController.update();
        
        Object pointer;
        
        // Order matters here. New runnables are collected first, then last frame's repeating
        // runnables are appended, and only then are cancels matched against those entries.
        while((pointer = runQueue.poll()) != null)
            runRunnables.add(pointer);

        while((pointer = aliveRunnables.poll()) != null)
            runRunnables.add(pointer);

        // For a WeakRunnable cancel the queued entries are WeakReferences, so the loop compares
        // referents by identity and removes only the first match. Other cancels use
        // List.remove(Object), which also removes only the first equal entry.
        while((pointer = cancelQueue.poll()) != null){
            if(pointer instanceof WeakRunnable) {
                WeakRunnable weakRunnable = (WeakRunnable) pointer;
                for (int i = 0; i < runRunnables.size(); i++) {
                    Object runnableObject = runRunnables.get(i);
                    if(runnableObject instanceof WeakReference) {
                        WeakReference<WeakRunnable> weakReference = (WeakReference<WeakRunnable>) runnableObject;
                        WeakRunnable runnable = weakReference.get();
                        // A cleared reference cannot match; it is left for the run loop below,
                        // which drops it.
                        if (runnable != null)
                            if (runnable == weakRunnable) {
                                runRunnables.remove(i);
                                break;
                            }
                    }
                }
            }
            else {
                runRunnables.remove(pointer);
            }
        }

        if(!runRunnables.isEmpty()){
            // Runnables run in publish order, newly queued ones before repeating ones. A
            // JAVARuntime.Runnable runs once; an EngineRunnable or live WeakRunnable goes back to
            // aliveRunnables only when its run returns true.
            for(int i=0; i<runRunnables.size(); i++){
                Object runnableObject = runRunnables.get(i);

                if(runnableObject instanceof JAVARuntime.Runnable){
                    JAVARuntime.Runnable runnable = (JAVARuntime.Runnable) runnableObject;
                    runnable.run();
                }
                else if(runnableObject instanceof EngineRunnable){
                    EngineRunnable runnable = (EngineRunnable) runnableObject;
                    if(runnable.run())
                        aliveRunnables.add(runnable);
                }
                else if(runnableObject instanceof WeakReference){
                    WeakReference<WeakRunnable> weakReference = (WeakReference<WeakRunnable>) runnableObject;
                    WeakRunnable runnable = weakReference.get();
                    // A collected referent is neither run nor queued again, so its entry
                    // disappears here.
                    if(runnable != null)
                        if(runnable.run())
                            aliveRunnables.add(weakReference);
                }
            }

            // Cleared so that the next frame builds its list only from the queues.
            runRunnables.clear();
        }

        // Input pre-frame work runs after all queued runnables.
        Input.preFrame(context);

    }

    /**
     * Does nothing until GPUPlatform is loaded. When world is null it skips all world work, while
     * settings, normal maps, nav mesh, brushes and fonts still update.
     */
    public static void onDrawFrame(World world, World editorWorld){
        if(!com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform.isLoaded())
            return;

        frameWorld = world;

        // frameCount is 0 on the first frame after a world change, so loaded-frame counting
        // restarts with the new world.
        if(frameCount == 0)
            loadedFrameCount = 0;

        if(WorldController.isLoaded())
            loadedFrameCount++;

        // Holds the same lock as getGameSettings, so this update cannot overlap the lazy load.
        synchronized (settingsBlock) {
            if(gameSettings != null)
                gameSettings.update();
        }

        // Receives loadedFrameCount rather than frameCount, so its timing counts only frames with
        // a loaded world.
        nmGenerator.update(loadedFrameCount);
        worldNavMesh.update();
        brushLoader.update();
        fontController.update();

        if(world != null) {

            // These counters are reset here and added to by the phases below, then copied to the
            // world at the end.
            tempObjCount.set(0);
            tempTransformCount.set(0);
            tempComponentCount.set(0);

            tempPooledObjectCount = 0;
            tempRenderedPooledObjectCount = 0;
            tempPhysicsObjs = 0;
            tempPhysicsColliders = 0;
            tempDrawCalls = 0;

            Profile ProfileV2Object = null;
            if (ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Instantiates");

            WorldInstantiate.makeInstantiates();

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if (ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Editor Instantiates");

            // Spawns are applied before removals, so a ghost queued for both in one frame ends up
            // detached and out of ghostObjects. Each spawned ghost has its transform linked back
            // to it before it joins the list.
            synchronized (spawnGhosts) {
                for (int i = 0; i < spawnGhosts.size(); i++) {
                    GameObject ghost = spawnGhosts.get(i);
                    ghost.transform.setGameObject(ghost);
                    ghostObjects.add(ghost);
                }

                spawnGhosts.clear();
            }

            synchronized (removeGhosts) {
                for (int i = 0; i < removeGhosts.size(); i++) {
                    GameObject ghost = removeGhosts.get(i);
                    ghost.ghostDetach();
                    ghostObjects.remove(ghost);
                }

                removeGhosts.clear();
            }

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if (ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("SUI pre-update");

            supremeUI.preUpdate();

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if(ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Pre-update");

            // Runs before the parallel update, which reads preUpdateObject, preUpdateIsEditor and
            // preUpdateIsActive from each object's components.
            preUpdateWorld(world, frameCount);

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if(ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Parallel-update");

            parallelUpdateComponents();

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if(ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Update");

            updateWorld(world, frameCount);

            ProfilerV2.pop(ProfileV2Object);

            // Records whether physics was handed off, so the failure path knows whether anything
            // else will count the latch down.
            boolean physicsStarted = false;
            try {
                ProfileV2Object = ProfilerV2.pushProfile("Graphics");

                graphicsEngine.preRender(world);

                // Physics runs on another thread while the scene, quad, GUI and text render here;
                // both must finish before post-update.
                HyperThread.execute(physicsRunnable);
                physicsStarted = true;

                graphicsEngine.renderScene(world);
                graphicsEngine.drawQuadWithRender();
                graphicsEngine.renderAllGUI();

                FontRenderer2D.render();

                graphicsEngine.freeMemory();

                ProfilerV2.pop(ProfileV2Object);
            }catch (ConcurrentModificationException e){
                e.printStackTrace();
                if(!physicsStarted)
                    latch.countDown();
            }

            ProfileV2Object = null;
            if(ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Thread join");

            // Waits for physics, then resets the latch so that the next frame's physics pass
            // starts from a fresh count.
            latch.safeAwait();
            latch.reset();

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if (ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Pos-update");

            // Post-update runs only after physics has finished for this frame.
            posUpdateWorld(world, frameCount);

            ProfilerV2.pop(ProfileV2Object);

            // Publishes the counts gathered this frame as the world's statistics.
            world.ObjCount = tempObjCount.get();
            world.matrixCount = tempTransformCount.get();

            world.pooledObjectCount = tempPooledObjectCount;
            world.visiblePooledObjectCount = tempRenderedPooledObjectCount;
            world.physicsObjsCount = tempPhysicsObjs;
            world.physicsCollidersCount = tempPhysicsColliders;
            world.drawCalls = tempDrawCalls;
            world.componentCount = tempComponentCount.get();
        }
    }

    /**
     * onDrawFrame reads frameCount before this increment, so the first frame after a world change
     * sees 0.
     */
    public static void afterFrameUpdate(Context context){
        Input.posFrame();

        frameID.incrementAndGet();

        frameCount++;
    }

    /**
     * Applies the queued adds and removes under their locks, then streams every component through
     * callParallelUpdateToComponent. The stream starts only after both lists are merged, so the
     * HyperParallelList is not changed while it runs.
     */
    private static void parallelUpdateComponents(){
        HyperParallelList<Component> parallelAllComponents = Engine.parallelAllComponents;

        synchronized (appendParallelAllComponents){
            parallelAllComponents.addAll(appendParallelAllComponents);
            appendParallelAllComponents.clear();
        }

        synchronized (removeParallelAllComponents){
            parallelAllComponents.removeAll(removeParallelAllComponents);
            removeParallelAllComponents.clear();
        }

        parallelAllComponents.parallelStream(parallelComponentsStreamListener);
    }

    /**
     * Called from the parallel stream, so it may run at the same time for many components; the
     * only shared counter it writes is atomic.
     */
    private static void callParallelUpdateToComponent(Component component){
        // A component whose object is garbage is logged and queued for removal, which takes effect
        // in the next frame's merge, so it is not streamed again after that.
        if(ObjectUtils.notGarbage(component.gameObject)) {
            ObjectComponents objectComponents = component.gameObject.getComponentsEngine();
            // Replaces the component's gameObject with the preUpdateObject stored on its
            // components before any callback sees it.
            component.gameObject = objectComponents.preUpdateObject;
            boolean isEditor = objectComponents.preUpdateIsEditor;
            if(!isEditor)
                tempComponentCount.incrementAndGet();

            if(objectComponents.preUpdateIsActive) {
                if (component.enabled) {
                    // The first enabled call runs parallelStart instead of parallelUpdate, so the
                    // component gets no parallelUpdate on that frame. The flag is set only while
                    // the component is enabled, so one disabled from the start gets parallelStart
                    // on its first enabled frame.
                    if(!component.privatedComponentParallelStartRunned){
                        component.privatedComponentParallelStartRunned = true;
                        component.parallelStart(component.gameObject, isEditor);
                    }
                    else{
                        component.parallelUpdate(component.gameObject, isEditor);
                    }
                }
                else
                    component.parallelDisabledUpdate(component.gameObject, isEditor);
            }
            else
                component.parallelDisabledUpdate(objectComponents.preUpdateObject, isEditor);
        }
        else{
            Log.e("Engine", "Cant update component(" + component.getTittle() +
                    "), due to a null GameObject on Engine.class");
            removeParallelComponent(component);
        }
    }

    /**
     * Walks each top-level object and its subtree depth-first; every object under a top-level
     * object gets that object as its masterParent. The count is read once, so objects added to the
     * list during the pass wait for the next frame.
     */
    public static void preUpdateWorld(World world, int frameCount){
        List<GameObject> objects = world.getObjects();
        int count = objects.size();

        for(int i=0;i<count;i++){
            GameObject gameObject = objects.get(i);
            preUpdateComponents(gameObject, gameObject, true);
        }
    }

    /**
     * A disabled ancestor disables its whole subtree: enabled is true only when every object on
     * the path from the root is enabled. Example: root enabled, child disabled, grandchild enabled
     * gives true, false, false. Profiling skips editor objects.
     */
    private static void preUpdateComponents(GameObject gameObject, GameObject masterParent, boolean upperParentEnabled){
        Profile ProfileV2Object = null;
        if(ProfilerV2.isActive()) {
            if (!gameObject.isEditor())
                ProfileV2Object = ProfilerV2.pushProfile("" + gameObject.getName());
        }

        boolean enabled;

        if(upperParentEnabled && gameObject.isEnabled())
            enabled = true;
        else
            enabled = false;

        gameObject.masterParent = masterParent;

        if(enabled) {
            gameObject.getComponentsEngine().preUpdate(gameObject.isEditor());
        }
        else {
            gameObject.getComponentsEngine().disabledPreUpdate(gameObject.isEditor());
        }

        int count = gameObject.childrenCount();

        for(int i=0;i<count;i++){
            GameObject child = gameObject.childAt(i);
            preUpdateComponents(child, masterParent, enabled);
        }

        ProfilerV2.pop(ProfileV2Object);
    }

    public static void updateWorld(World world, int frameCount){
        List<GameObject> objects = world.getObjects();
        int count = objects.size();

        for(int i=0;i<count;i++){
            GameObject gameObject = objects.get(i);
            updateComponents(gameObject, frameCount, true);
        }
    }

    /**
     * Calls gameObject.update() whether or not the object is enabled. The enabled value only
     * chooses between update and disabledUpdate for its components, and it is passed down the same
     * way as in pre-update.
     */
    private static void updateComponents(GameObject gameObject, int frameCount, boolean upperParentEnabled){
        Profile ProfileV2Object = null;
        if(ProfilerV2.isActive())
            ProfileV2Object = ProfilerV2.pushProfile("Object (" + gameObject.getName() + ")");

        boolean enabled;

        if(upperParentEnabled && gameObject.isEnabled())
            enabled = true;
        else
            enabled = false;

        gameObject.update();

        if(enabled) {
            gameObject.getComponentsEngine().update();
        }
        else {
            gameObject.getComponentsEngine().disabledUpdate();
        }

        // Physics schedules start once frameCount reaches 10 and run for disabled objects too.
        // Example: right after a world change, frames 0 to 9 skip them and frame 10 runs them.
        if(frameCount >= START_PHYSICS_AFTER_FRAMES)
            gameObject.getObjectPhysics().runSchedules(gameObject);

        int count = gameObject.childrenCount();

        for(int i=0;i<count;i++){
            GameObject child = gameObject.childAt(i);
            updateComponents(child, frameCount, enabled);
        }

        ProfilerV2.pop(ProfileV2Object);
    }

    public static void posUpdateWorld(World world, int frameCount){
        List<GameObject> objects = world.getObjects();
        int count = objects.size();

        for(int i=0;i<count;i++){
            GameObject gameObject = objects.get(i);
            posUpdateComponents(gameObject, true);
        }
    }

    /**
     * Disabled objects get no component call in this phase, only a Disabled marker in the
     * profiler, but their children are still visited with enabled set to false.
     */
    private static void posUpdateComponents(GameObject gameObject, boolean upperParentEnabled){
        Profile ProfileV2Object = null;
        if(ProfilerV2.isActive())
            ProfileV2Object = ProfilerV2.pushProfile("Pos-Object (" + gameObject.getName() + ")");

        boolean enabled;

        if(upperParentEnabled && gameObject.isEnabled())
            enabled = true;
        else
            enabled = false;

        if(enabled)
            gameObject.getComponentsEngine().posUpdate();
        else
            ProfilerV2.pushPopProfile("Disabled");

        int count = gameObject.childrenCount();

        for(int i=0;i<count;i++){
            GameObject child = gameObject.childAt(i);
            posUpdateComponents(child, enabled);
        }

        ProfilerV2.pop(ProfileV2Object);
    }

    /**
     * Runs on the physics thread and does nothing until 10 loaded frames have passed. It walks
     * only the list from world.getObjects(), using each object's own isEnabled() with no parent
     * check. It then steps the physics engine, or calls stoppedUpdate when isRunningExcludePaused
     * is false.
     */
    private static void updatePhysicsWorld(World world){
        if(loadedFrameCount >= START_PHYSICS_AFTER_FRAMES) {

            Profile ProfileV2Object = null;
            if (ProfilerV2.isActive()) {
                ProfileV2Object = ProfilerV2.pushProfile("Objects update");
            }

            List<GameObject> objects = world.getObjects();

            int count = objects.size();

            for (int i = 0; i < count; i++) {
                GameObject gameObject = objects.get(i);

                if (gameObject.isEnabled()) {
                    gameObject.getObjectPhysics().update(gameObject);
                } else {
                    gameObject.getObjectPhysics().disabledUpdate(gameObject);
                }
            }

            ProfilerV2.pop(ProfileV2Object);

            ProfileV2Object = null;
            if (ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Simulation");

            if (GameController.isRunningExcludePaused())
                physicsEngine.update(world);
            else
                physicsEngine.stoppedUpdate(world);

            ProfilerV2.pop(ProfileV2Object);
        }
    }

    /**
     * Takes the context from Main and passes it to the overload below.
     */
    public static GameSettings getGameSettings(){
        Context context = Main.getContext();

        return getGameSettings(context);
    }

    /**
     * Loads once, under settingsBlock, from PROJECT/settings.config; any exception while reading
     * or parsing falls back to a default GameSettings. onDeserialize runs on whichever object
     * results, and later calls return the cached instance without using context.
     */
    public static GameSettings getGameSettings(Context context){
        synchronized (settingsBlock) {
            if (gameSettings == null) {
                try {
                    gameSettings = ClassExporter.getBuilder().fromJson(ClassExporter.loadJson("PROJECT/settings" +
                            ".config", context), GameSettings.class);

                } catch (Exception e) {
                    System.out.println("Failed to load game settings");
                    e.printStackTrace();

                    gameSettings = new GameSettings();
                }

                gameSettings.onDeserialize();
            }

            return gameSettings;
        }
    }

    public static void setGameSettings(GameSettings gameSettings){
    }

    /**
     * Queued here and applied by the next onDrawFrame that has a non-null world.
     */
    public static void spawnGhost(GameObject gameObject){
        synchronized (spawnGhosts) {
            spawnGhosts.add(gameObject);
        }
    }

    public static void spawnGhosts(List<GameObject> gameObject){
        synchronized (spawnGhosts) {
            spawnGhosts.addAll(gameObject);
        }
    }

    /**
     * Queued like spawns, and applied after them in the same onDrawFrame, where the ghost is
     * detached and dropped from ghostObjects.
     */
    public static void removeGhost(GameObject gameObject){
        synchronized (removeGhosts) {
            removeGhosts.add(gameObject);
        }
    }

    public static void removeGhosts(List<GameObject> gameObject){
        synchronized (removeGhosts) {
            removeGhosts.addAll(gameObject);
        }
    }

    /**
     * Runs on a HyperThread worker. It records that thread for isJavaRuntimeEngineThread and reads
     * the frameWorld set earlier in the same onDrawFrame.
     */
    private static final Runnable physicsRunnable = new Runnable() {
        @Override
        public void run() {
            physicsThread = Thread.currentThread();

            Profile ProfileV2Object = null;
            if(ProfilerV2.isActive())
                ProfileV2Object = ProfilerV2.pushProfile("Physics");

            try {
                updatePhysicsWorld(frameWorld);

                ProfilerV2.pop(ProfileV2Object);
            } finally {
                // Counted down in finally so that onDrawFrame's safeAwait is released even when
                // the physics update throws.
                latch.countDown();
            }
        }
    };
}
