/*
 * Caches GameObjectFile instances by path through weak references. load returns the live instance
 * for a path, or creates and registers a new one. lpUpdate prunes entries whose files were
 * collected. Both methods lock the shared references list.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.Manager;

import java.util.ArrayList;
import java.util.List;

public class GameObjectManager {

    private static final List<GameObjectFileRef> references = new ArrayList<>();

    /**
     * Scratch list used only inside lpUpdate while the references lock is held, and emptied after
     * each pass.
     */
    private static final List<GameObjectFileRef> removeReferences = new ArrayList<>();

    public static void lpUpdate(){
        synchronized (references){
            for (int i=0; i< references.size(); i++){
                GameObjectFileRef reference = references.get(i);

                if (!reference.validate())
                    removeReferences.add(reference);
            }

            references.removeAll(removeReferences);
            removeReferences.clear();
        }
    }

    public static GameObjectFile load(String inProjectPath){
        synchronized (references){
            for (int i=0; i< references.size(); i++){
                GameObjectFileRef reference = references.get(i);

                if (reference.compareFile(inProjectPath) & reference.validate())
                    return reference.get();
            }

            // No live match was found, so a new file is created, which loads its JSON, and is
            // appended. A dead entry for the same path stays in the list until lpUpdate removes
            // it.
            GameObjectFile gameObjectFile = new GameObjectFile(inProjectPath);
            references.add(new GameObjectFileRef(gameObjectFile, inProjectPath));

            return gameObjectFile;
        }
    }

}
