/*
 * Script Thread type: it subclasses java.lang.Thread, so scripts can run their own threads. It
 * adds the guard that API methods use to reject calls from threads the engine does not own.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;

@ClassCategory(cat = "Thread")
public class Thread extends java.lang.Thread {

    /**
     * Called by the API before it touches the engine: throws unless the caller is on one of the
     * engine's threads (render, physics, transform or sound). Work from other threads goes through
     * Engine.runOnEngine.
     */
    public static void requestEngineThread() {
        if (!Engine.isJavaRuntimeEngineThread()) {
            // The message names the calling thread to show where the call came from.
            throw new IllegalStateException("This method must be called from the engine thread, " +
                    "current thread: " + currentThread().getName());
        }
    }
}
