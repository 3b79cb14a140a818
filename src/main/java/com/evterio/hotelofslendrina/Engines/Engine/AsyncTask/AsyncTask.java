/*
 * Runs a listener's onBackground on a new thread that the constructor starts immediately, then
 * hands the return value to onEngine through Engine.postOnEngine. The args object, or null, goes
 * straight to onBackground.
 */
package com.evterio.hotelofslendrina.Engines.Engine.AsyncTask;

import com.evterio.hotelofslendrina.Engines.Engine.Engine;

public class AsyncTask {
    private Thread thread;

    public AsyncTask(Listener listener){
        execute(listener, null);
    }

    public AsyncTask(Object args, Listener listener){
        execute(listener, args);
    }

    private void execute(final Listener listener, final Object userData) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = listener.onBackground(userData);
                Engine.postOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        // Clearing the field before onEngine makes any later interrupt call do
                        // nothing.
                        thread = null;
                        listener.onEngine(result);
                    }
                });
            }
        });
        thread.start();
    }

    public void interrupt() {
        if (thread != null) {
            try {
                // Interrupting only sets the thread's flag, so onBackground must check it for its
                // work to stop.
                thread.interrupt();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public interface Listener {
        Object onBackground(Object user);
        void onEngine(Object result);
    }
}
