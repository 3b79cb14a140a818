/*
 * Finds an object anywhere in a world by its unique GUID. Each top-level tree is passed to
 * ObjectUtils.findAnySGUID, and the first match is returned.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.util.List;

public class WorldUtils {
    /**
     * Searches the whole world, each top-level object before its subtree. Null when the GUID, the
     * world or the object is missing.
     */
    public static GameObject findObjectWithUniqueGUID(OHString guid, World world) {
        if (guid == null || guid.isEmpty() || world == null) return null;
        List<GameObject> objects = world.getObjects();
        for (int i = 0; i < objects.size(); i++) {
            GameObject gameObject = objects.get(i);
            // Null top-level entries are skipped. When a GUID appears twice, the match under the
            // earliest top-level object wins.
            if (gameObject == null) continue;
            GameObject found = ObjectUtils.findAnySGUID(gameObject, guid);
            if (found != null) return found;
        }
        return null;
    }
}
