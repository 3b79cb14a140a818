/*
 * Static profiling calls that, as written, report inactive, hand back a null Profile and do
 * nothing on pop or pushPopProfile.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler;

public class ProfilerV2 {
    public static boolean isActive() { return false;}
    public static Profile pushProfile(String name) {
        return null;
    }

    public static void pop(Profile profile) { }
    public static void pushPopProfile(String name) {  }
}
