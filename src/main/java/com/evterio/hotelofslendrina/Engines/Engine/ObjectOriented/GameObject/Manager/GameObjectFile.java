/*
 * Loads a game object template from the JSON file at a path and hands out clones of it, so each
 * instantiation gets its own copy while the parsed template is kept for reuse. Loading and cloning
 * share one lock. The constructor loads eagerly, so the first instantiate usually only clones.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.Manager;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

public class GameObjectFile {

    private GameObject template;

    /**
     * Lock for the template field; prepare and instantiate both read and replace the template
     * while holding it.
     */
    private final Object block = new Object();

    private final String path;

    public GameObjectFile(String path) {
        this.path = path;
        prepare();
    }

    private void prepare(){
        synchronized (block){
            if (ObjectUtils.notGarbage(template))
                return;
            template = GameObject.deserialize(ClassExporter.loadJson(getFilePath(), Main.getContext()), false, true);
        }
    }

    public String getFilePath() {
        return path;
    }

    public GameObject instantiate(){
        synchronized (block){
            if (ObjectUtils.notGarbage(template))
                return template.clone();

            // The template is no longer usable, so the JSON is parsed again. The field takes the
            // new result even when it is null, and in that case null is returned instead of a
            // clone.
            GameObject result = GameObject.deserialize(ClassExporter.loadJson(getFilePath(), Main.getContext()), false, true);

            template = result;
            return result!=null ? result.clone() : null;
        }
    }
}
