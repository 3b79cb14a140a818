/*
 * Holds one open or closed flag for an inspector section; the Gson Expose mark lets it be written
 * with its owner, and clone copies the flag.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Whether an inspector section is shown open, saved with the data it belongs to.
 */
public class InspectorEditor implements Serializable {
    /**
     * New sections start open unless the other constructor says otherwise.
     */
    @Expose
    public boolean open = true;

    public InspectorEditor() {
    }

    public InspectorEditor(boolean open) {
        this.open = open;
    }

    @Override
    public InspectorEditor clone() {
        return new InspectorEditor(open);
    }
}
