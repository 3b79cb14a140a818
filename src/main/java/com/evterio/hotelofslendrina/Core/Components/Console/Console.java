/*
 * Routes engine and script output to the Android log under one tag, with the level set by kind:
 * info for plain messages, error for error texts and throwables, warning for another thread's
 * stack. It keeps no state, and each method builds its whole text before making one log call, so
 * every message becomes a single entry.
 */
package com.evterio.hotelofslendrina.Core.Components.Console;

import android.util.Log;

import com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaJar;

/**
 * The engine's console: scripts (through JAVARuntime.Console) and the engine write their messages,
 * errors and exceptions here, and it puts them in the device log under the tag "Console".
 */
public class Console {
    private static final String TAG = "Console";

    /**
     * Any value, written with String.valueOf.
     */
    public static void logMessage(Object message){
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Any value but a Throwable, written with String.valueOf, e.g. a log entry a script built.
     */
    public static void log(Object message){
        logMessage(message);
    }

    public static void logError(String message){
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * The stack trace as one entry, cut where the script runner's frames begin.
     */
    public static void log(Throwable throwable){
        StringBuilder text = new StringBuilder();
        // Parts are joined with no separator, so any line breaks come from the parts themselves.
        for (String part : JavaJar.throwableToStringList(throwable)) {
            text.append(part);
        }
        Log.e(TAG, text.toString());
    }

    /**
     * A warning with the stack of another thread, e.g. one that has run too long.
     */
    public static void logStackForce(String message, StackTraceElement[] stackTraceElements){
        StringBuilder text = new StringBuilder(String.valueOf(message));
        // A null stack logs the message alone; each frame gets its own tab-indented line, as in a
        // Java stack trace.
        if(stackTraceElements != null){
            for (StackTraceElement element : stackTraceElements) {
                text.append("\n\tat ").append(element);
            }
        }
        Log.w(TAG, text.toString());
    }
}
