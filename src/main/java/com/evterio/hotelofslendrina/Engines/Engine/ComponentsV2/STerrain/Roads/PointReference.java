package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Roads;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

/**
 * Point references are data containers without synchronization. Each PointReference is supposed to represent a point along the
 * road path, so a collection containing PointReference's is an array of the points that represents the road.
 */
public class PointReference {

    public @Expose GameObject gameObject;
    public @Expose RoadPoint  component;

    /**
     * -1 marks an index that has not been assigned yet.
     */
    public int reverseIndex = -1, pointIndex = -1, forwardIndex = -1;

    public PointReference( GameObject gameObject ) { this.gameObject = gameObject; }

    public PointReference( GameObject gameObject, RoadPoint component ) {
        this.gameObject = gameObject;
        this.component = component;
    }

    /**
     * Sets all three indexes back to -1, so a reused reference keeps no stale indexes from its
     * previous point.
     */
    public void reset( GameObject go, RoadPoint component ) {
        this.gameObject = go;
        this.component = component;
        reverseIndex = pointIndex = forwardIndex = -1;
    }

}
