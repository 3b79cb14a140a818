/*
 * Offers static game-state queries that return fixed constants (running, not paused, not stopped),
 * a mutable paused flag that those queries do not read, and quit.
 */
package com.evterio.hotelofslendrina.Core.Components.GameController;

public class GameController {

    public static boolean paused  = false;
    public static final boolean gameRunning  = true;

    public static boolean isStopped(){
        return false;
    }
    public static boolean isPaused(){
        return false;
    }
    public static boolean isRunning(){
        return true;
    }
    public static boolean isRunningExcludePaused(){
        return true;
    }

    public static void quit(){
        // Ends the whole process with status 0, so nothing after this call runs.
        System.exit(0);
    }
}
