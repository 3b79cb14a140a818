/*
 * Keeps a list of brushes and updates every one of them on each call, holding the list's own lock
 * while it does.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Brush;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's brush registry. Each frame it lets every brush release the texture and alpha
 * matrix it has not used for a while.
 */
public class BrushLoader {
    private final List<Brush> brushes = new ArrayList<>();

    public BrushLoader() {
    }

    public void update() {
        // Any code that changes the list must lock on it too, or this loop can see it halfway
        // through a change.
        synchronized (brushes) {
            for (int i = 0; i < brushes.size(); i++) {
                brushes.get(i).update();
            }
        }
    }
}
