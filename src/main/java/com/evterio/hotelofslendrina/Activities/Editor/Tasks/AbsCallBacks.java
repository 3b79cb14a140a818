/*
 * Default Callbacks whose refresh returns null and whose onDestroy does nothing; a subclass can
 * override either.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Tasks;

public class AbsCallBacks implements Callbacks{
    @Override
    public String refresh() {
        return null;
    }

    @Override
    public void onDestroy() {

    }
}
