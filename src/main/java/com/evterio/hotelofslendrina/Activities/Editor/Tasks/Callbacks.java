package com.evterio.hotelofslendrina.Activities.Editor.Tasks;

public interface Callbacks {
    /**
     * Implementations may return null, as AbsCallBacks does.
     */
    String refresh();

    /**
     * Wird ausgeführt wenn eine Task beendet wird.
     * */
    void onDestroy();
}
