/*
 * A plain pair of vectors describing a ray, with accessors and a text form for logging.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * Where a ray starts and where it points. The vectors are held, not copied, so a caller that
 * changes them changes the ray.
 */
public class RayDirection {
    public Vector3 origin;
    public Vector3 dir;

    public RayDirection() {
        this.origin = new Vector3();
        // The default ray points along +z.
        this.dir = new Vector3(0f, 0f, 1f);
    }

    public RayDirection(Vector3 origin, Vector3 dir) {
        this.origin = origin;
        this.dir = dir;
    }

    public Vector3 getOrigin() {
        return origin;
    }

    public void setOrigin(Vector3 origin) {
        this.origin = origin;
    }

    public Vector3 getDir() {
        return dir;
    }

    public void setDir(Vector3 dir) {
        this.dir = dir;
    }

    @Override
    public RayDirection clone() {
        // Unlike the constructor, this copies both vectors, so the clone is independent of the
        // original.
        return new RayDirection(origin.clone(), dir.clone());
    }

    @Override
    public String toString() {
        return "O " + origin + " D " + dir;
    }
}
