/*
 * Drives JAVARuntime.Console with a string, a string array, an int and an exception, then reads
 * back what Robolectric's ShadowLog recorded under the "Console" tag. The first four entries are
 * checked in the order they were logged. The fifth must be the exception, at error priority and
 * with its stack cut.
 */
package com.evterio.hotelofslendrina.Core.Components.Console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a game's scripts write through JAVARuntime.Console lands in the engine console's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void scriptMessagesAndErrorsReachTheConsole() {
        JAVARuntime.Console.log("hello");
        // The array's elements arrive as separate entries, "a" then "b".
        JAVARuntime.Console.log(new String[]{"a", "b"});
        // An int is logged as its decimal text.
        JAVARuntime.Console.log(3);

        // A script's exception: the runner's own frames (JavaJar.execute and below) are cut off.
        Exception error = new IllegalStateException("boom");
        // Three frames: the script's own, then JavaJar.execute, then the engine's onDrawFrame.
        // Only the first may appear in the logged text.
        error.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("JAVARuntime.Player", "update", "Player.java", 7),
                new StackTraceElement("com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaJar", "execute", "JavaJar.java", 50),
                new StackTraceElement("com.evterio.hotelofslendrina.Engines.Engine.Engine", "onDrawFrame", "Engine.java", 600)});
        JAVARuntime.Console.log(error);

        List<String> messages = new ArrayList<>();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Console");
        for (ShadowLog.LogItem item : items) messages.add(item.msg);
        // subList(0, 4) fixes the order of the plain messages. The size check that follows shows
        // the array took two entries and the exception one, five in all.
        assertEquals(Arrays.asList("hello", "a", "b", "3"), messages.subList(0, 4));
        assertEquals(5, items.size());
        ShadowLog.LogItem logged = items.get(4);
        // The exception's text starts with its toString and holds the kept frame in the usual "at
        // class.method(file:line)" form.
        assertEquals(Log.ERROR, logged.type);
        assertTrue(logged.msg, logged.msg.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(logged.msg, logged.msg.contains("at JAVARuntime.Player.update(Player.java:7)"));
        // Neither the runner's frame nor the one below it may show through.
        assertFalse(logged.msg, logged.msg.contains("JavaJar") || logged.msg.contains("onDrawFrame"));
    }
}
