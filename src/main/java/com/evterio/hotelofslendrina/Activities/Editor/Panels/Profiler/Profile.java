package com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler;

/**
 * Mit dieser klasse lässt sich der Profiler direkt kontrollieren.
 * */
public class Profile {
}
