/*
 * Runs the listener's work on a new thread while the calling thread waits, blocking until the work
 * finishes or a time-out in seconds passes. The worker sets a shared AtomicBoolean when
 * listener.run returns. The caller polls that flag with short sleeps and sums the nanoTime elapsed
 * between polls. On time-out it logs the worker's stack through Console, interrupts the worker and
 * stops waiting, so a worker that ignores interrupts keeps running. Settings are read only when
 * start is called.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import com.evterio.hotelofslendrina.Core.Components.Console.Console;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Executes a runnable and after specific TimeOut interrupts by correct way
 */
public class TimeOutThread
{
    /**
     * Calls run in this order: start with the new, unstarted thread, then run on that thread.
     * willInterrupt and onInterrupted follow on the caller's thread, only on time-out.
     */
    public interface Listener
    {
        void run();
        void willInterrupt(Thread thread);
        void onInterrupted();
        void start(Thread thread);
    }

    /**
     * Defaults when a constructor leaves a setting out: five seconds, normal priority and no name,
     * which keeps the thread's default name.
     */
    private float timeOutSeconds = 5;
    private Listener listener;
    private int priority = Thread.NORM_PRIORITY;
    private String name = null;
    /**
     * Set by the worker when run returns and by the caller on time-out; the wait loop ends once it
     * is true.
     */
    private final AtomicBoolean flag = new AtomicBoolean();
    private Thread thread;

    public TimeOutThread(float timeOutSeconds, int priority, String name, Listener listener)
    {
        this.timeOutSeconds = timeOutSeconds;
        this.priority = priority;
        this.name = name;
        this.listener = listener;
    }

    public TimeOutThread(float timeOutSeconds, int priority, Listener listener)
    {
        this.timeOutSeconds = timeOutSeconds;
        this.priority = priority;
        this.listener = listener;
    }

    public TimeOutThread(int priority, String name, Listener listener)
    {
        this.priority = priority;
        this.name = name;
        this.listener = listener;
    }

    public TimeOutThread(int priority, Listener listener)
    {
        this.priority = priority;
        this.listener = listener;
    }

    public TimeOutThread(float timeOutSeconds, Listener listener)
    {
        this.timeOutSeconds = timeOutSeconds;
        this.listener = listener;
    }

    public TimeOutThread(Listener listener)
    {
        this.listener = listener;
    }

    public void start()
    {
        // Reset first so that a repeated start waits on the new worker instead of the previous
        // result.
        flag.set(false);
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.run();
                flag.set(true);
            }
        });

        // The listener gets the thread before name and priority are applied, so a name it sets is
        // overwritten whenever name is non-null.
        listener.start(thread);

        if(name != null)
        {
            thread.setName(name);
        }

        thread.setPriority(priority);

        thread.start();

        float deltaTime = 0;
        long lastTime = System.nanoTime();
        while(!flag.get())
        {
            long thisTime = System.nanoTime();
            long dnano = (thisTime - lastTime);
            // Elapsed time is summed pass by pass; for example, passes of 2 ms each reach a
            // 5-second limit after about 2500 passes.
            deltaTime += dnano / 1000000000.0f;
            lastTime = thisTime;

            // A time-out of zero or less ends the wait on the first pass, interrupting the worker
            // unless it has already set the flag.
            if(deltaTime >= timeOutSeconds)
            {
                //Interrupt
                try
                {
                    listener.willInterrupt(thread);
                    // The stack is taken before the interrupt, so the log shows where the worker
                    // was at the time-out.
                    StackTraceElement[] stackTraceElements = thread.getStackTrace();
                    Console.logStackForce("Long operation detected, don't run long operations on main thread, use separate threads. Or do you have an infinite loop?", stackTraceElements);
                    thread.interrupt();
                    listener.onInterrupted();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Set even when a callback or the logging threw, so start always returns after a
                // time-out.
                flag.set(true);
            }else
            {
                try
                {
                    // Requests a 50-nanosecond pause; how long it really lasts depends on the
                    // runtime.
                    Thread.sleep(0, 50);
                } catch (InterruptedException e)
                {
                    // Interrupting the caller only prints the exception and the wait goes on, so
                    // it cannot cut start short.
                    e.printStackTrace();
                }
            }
        }
    }

    public float getTimeOutSeconds()
    {
        return timeOutSeconds;
    }

    /**
     * Setters return this for chaining and take effect on the next start.
     */
    public TimeOutThread setTimeOutSeconds(float timeOutSeconds)
    {
        this.timeOutSeconds = timeOutSeconds;
        return this;
    }

    public Listener getListener()
    {
        return listener;
    }

    public TimeOutThread setListener(Listener listener)
    {
        this.listener = listener;
        return this;
    }

    public int getPriority()
    {
        return priority;
    }

    public TimeOutThread setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public TimeOutThread setName(String name)
    {
        this.name = name;
        return this;
    }

    /**
     * Null until start is first called; after that, the most recently created worker.
     */
    public Thread getThread()
    {
        return thread;
    }
}
