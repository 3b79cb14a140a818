/*
 * Runs queued BakeQueue jobs one at a time on a HyperThread worker while an editor task shows how
 * many are left. add enqueues a job and calls execute, which starts a runner only when it flips
 * the executing flag from false to true. The runner drains the shared static list, destroys the
 * editor task, clears the flag, and then rechecks the list for jobs that arrived late. clear
 * empties the list without stopping a job that is already running.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.evterio.hotelofslendrina.Activities.Editor.Tasks.Callbacks;
import com.evterio.hotelofslendrina.Activities.Editor.Tasks.EditorTask;
import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;
import com.evterio.hotelofslendrina.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextureImportQueue {
    private static EditorTask editorTask;
    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();

    public static void add(BakeQueue bakeQueue) {
        synchronized (bakeList) {
            bakeList.add(bakeQueue);
        }
        execute();
    }

    // Starts the background import unless one is already running
    private static void execute() {
        boolean exec = false;
        synchronized (executing) {
            if (executing.compareAndSet(false, true)) {
                exec = true;
            }
        }
        if (exec) {
            // An editor task left from an earlier run is reused; its onDestroy callback nulls the
            // field.
            if (editorTask == null) {
                editorTask = new EditorTask(new Callbacks() {
                    @Override
                    public String refresh() {
                        synchronized (bakeList) {
                            return "Importing textures " + bakeList.size();
                        }
                    }

                    @Override
                    public void onDestroy() {
                        editorTask = null;
                    }
                });
            }
            HyperThread.execute(hyperRunnable);
        }
    }

    private static final Runnable hyperRunnable = new Runnable() {
        @Override
        public void run() {
            boolean go;
            synchronized (bakeList) {
                go = !bakeList.isEmpty();
            }
            while (go) {
                BakeQueue bake;
                synchronized (bakeList) {
                    // the list may have been cleared since the last check
                    bake = bakeList.isEmpty() ? null : bakeList.remove(0);
                }
                if (bake != null) {
                    // The job runs outside the lock, so add, clear and the progress text are not
                    // blocked while it works.
                    bake.execute();
                }
                synchronized (bakeList) {
                    go = !bakeList.isEmpty();
                }
            }
            // The flag is cleared after the loop, so a later add can start a new runner.
            synchronized (executing) {
                if (editorTask != null) {
                    editorTask.destroy();
                    editorTask = null;
                }
                executing.set(false);
            }
            // Items added after the last check but before the flag was cleared are picked up here.
            boolean again;
            synchronized (bakeList) {
                again = !bakeList.isEmpty();
            }
            if (again) {
                // If an add has already started a new runner, the compareAndSet inside execute
                // fails and no second runner is started.
                execute();
            }
        }
    };

    /**
     * This does not touch the executing flag; a running loop finds the list empty and ends on its
     * own.
     */
    public static void clear() {
        synchronized (bakeList) {
            bakeList.clear();
        }
    }
}
