/*
 * Pairs a weak reference to a GameObjectFile with its path, so the manager can match entries by
 * path and tell when the file has been garbage collected.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.Manager;

import java.lang.ref.WeakReference;

public class GameObjectFileRef{

    private WeakReference<GameObjectFile> weakReference = null;

    /**
     * Held as a plain string, so compareFile keeps working after the referenced file has been
     * collected.
     */
    private final String file;

    public GameObjectFileRef(GameObjectFile gameObjectFile, String file) {
        weakReference = new WeakReference<>(gameObjectFile);
        this.file = file;
    }

    public boolean validate(){
        return weakReference.get() != null;
    }

    public GameObjectFile get() {
        return weakReference.get();
    }

    public boolean compareFile(String path){
        return file.equals(path);
    }

    public String getFile() {
        return file;
    }
}
