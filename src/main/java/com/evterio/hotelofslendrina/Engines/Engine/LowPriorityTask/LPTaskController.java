/*
 * Keeps all of its state static: a locked task list that addTask and removeTask may edit from any
 * thread, a snapshot list read only by the worker, one daemon worker thread at minimum priority,
 * and the Future of the last pass. update and lostContext read and write running and frames
 * without a lock, so they are meant to be called from the one thread that drives frames. Because
 * the executor has a single thread, passes run strictly one after another.
 */
package com.evterio.hotelofslendrina.Engines.Engine.LowPriorityTask;

import com.evterio.hotelofslendrina.Engines.Engine.Batching.Native.NativeBatcher;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.Manager.GameObjectManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.VAOS.VBO;
import com.evterio.hotelofslendrina.Engines.Graphics.VAOS.VIO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs housekeeping off the GL thread: the engine's lpUpdate passes (finding collected buffers,
 * textures, shaders and object files) and the registered tasks. update() is called every frame
 * and starts a pass on a low-priority thread every FRAME_INTERVAL frames, never two at once.
 */
public class LPTaskController {
    /**
     * frames counts only the calls made while no pass is running, so a new pass starts on the
     * tenth such call after the previous one finished.
     */
    private static final int FRAME_INTERVAL = 10;

    private static final List<LPTask> tasks = new ArrayList<>();
    private static final List<LPTask> runTasks = new ArrayList<>();
    /**
     * As a daemon, the thread does not keep the process alive at exit.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LPTaskController");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });

    private static Future<?> running;
    private static int frames = 0;

    public static void addTask(LPTask task) {
        if (task == null) throw new NullPointerException("task can't be null");
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public static void removeTask(LPTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    public static void update() {
        // While a pass is still running, frames is not advanced, so slow passes stretch the
        // interval instead of queueing work.
        if (running != null && !running.isDone()) return;
        if (++frames < FRAME_INTERVAL) return;
        frames = 0;
        running = executor.submit(LPTaskController::runPass);
    }

    private static void runPass() {
        // The engine passes run in this fixed order on every pass, before any registered task.
        Runnable[] updates = {
                VBO::lpUpdate, VIO::lpUpdate, Shader::lpUpdate, NativeBatcher::lpUpdate,
                TextureInstance::lpUpdate, HeapTexture::lpUpdate, NativeTextureRGBA4::lpUpdate,
                GameObjectManager::lpUpdate
        };
        // Each pass on its own, so one that fails (a native library missing, say) stops no other
        for (Runnable update : updates) {
            try {
                update.run();
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }

        synchronized (tasks) {
            // The tasks are copied under the lock and run outside it, so tasks added or removed
            // during a pass take effect on the next pass.
            runTasks.addAll(tasks);
        }
        for (int i = 0; i < runTasks.size(); i++) {
            try {
                runTasks.get(i).lpExecute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Emptying the snapshot means the next pass starts only from the tasks registered at that
        // time.
        runTasks.clear();
    }

    /**
     * Waits for a pass still running, so none overlaps the engine dropping what it held in the old
     * GL context, and restarts the interval.
     */
    public static void lostContext() {
        Future<?> pass = running;
        if (pass != null) {
            try {
                // Blocks until the pass ends. A failure inside the pass comes out here wrapped in
                // an ExecutionException and is only printed.
                pass.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        running = null;
        // The interval restarts, so the first pass after the context loss waits another
        // FRAME_INTERVAL frames.
        frames = 0;
    }
}
