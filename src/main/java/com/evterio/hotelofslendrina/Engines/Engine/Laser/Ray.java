/*
 * Represents a ray as a RayDirection (origin plus direction), a travel distance and an optional
 * Layer. The origin and direction accessors forward to that RayDirection object. toJAVARuntime
 * builds one runtime wrapper on first use and returns it afterwards.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.Layer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class Ray {
    public RayDirection rayDirection; // Ray direction and origin
    public float distance; // the distance that the ray travels
    JAVARuntime.Ray run;
    public Layer layer = null;

    /**
     * distance stays at its default 0 and layer stays null.
     */
    public Ray() {this.rayDirection = new RayDirection();}
    public Ray(RayDirection rayDirection) {
        this.rayDirection = rayDirection;
        this.distance = 0.f;
    }
    public Ray(RayDirection rayDirection, float distance) {
        this.rayDirection = rayDirection;
        this.distance = distance;
    }

    public Ray(Vector3 origin, Vector3 dir,float distance){
        this.rayDirection =  new RayDirection(origin, dir);
        this.distance = distance;
    }

    public Vector3 getOrigin() {
        return rayDirection.getOrigin();
    }
    /**
     * Writes into the held RayDirection, which is the same object passed to a constructor or to
     * setRayDirection, so the caller sees the change.
     */
    public void setOrigin(Vector3 orig) { rayDirection.setOrigin(orig);}
    public Vector3 getDirection() {
        return rayDirection.getDir();
    }
    public void setDirection(Vector3 dir) { rayDirection.setDir(dir); }

    public RayDirection getRayDirection() {
        return rayDirection;
    }
    public void setRayDirection(RayDirection rayDirection) { this.rayDirection = rayDirection; }

    public float getDistance() {
        return distance;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Layer getLayer() {
        return layer;
    }
    public void setLayer(Layer layer) {
        this.layer = layer;
    }
    
   @Override
    public Ray clone() {
        // The copy gets a cloned RayDirection and the same distance, but layer is left null and no
        // cached wrapper is carried over.
        return new Ray(rayDirection.clone(), distance);
    }

    public JAVARuntime.Ray toJAVARuntime(){
        // The wrapper is created once from this ray; every later call, even after setters run,
        // returns that same instance.
        if (run == null) {
            run = new JAVARuntime.Ray(this);
            return run;
        } else {
            return run;
        }
    }

    @Override
    public String toString() {
        return "RD " + rayDirection.toString() + " D " + distance;
    }
}
