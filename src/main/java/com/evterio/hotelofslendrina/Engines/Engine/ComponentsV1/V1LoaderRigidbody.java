/*
 * An old saved rigidbody with five physics settings, each defaulted for files that lack it;
 * upgrade copies them one at a time onto a freshly made Rigidbody.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;

import java.io.Serializable;

@Deprecated
public class V1LoaderRigidbody implements Serializable {
    @Expose
    public float mass = 1;
    @Expose
    public boolean useGravity = true;
    @Expose
    public float friction = 0.5f;
    @Expose
    public float linearDamping = 0.1f;
    @Expose
    public float angularDamping = 0.1f;

    /**
     * The old data had no freeze settings, so nothing is frozen.
     */
    public Rigidbody upgrade(){
        // Every setting not copied below keeps whatever the Rigidbody constructor gives it.
        Rigidbody rigidbody = new Rigidbody();
        rigidbody.mass = mass;
        rigidbody.useGravity = useGravity;
        rigidbody.friction = friction;
        rigidbody.linearDamping = linearDamping;
        rigidbody.angularDamping = angularDamping;
        return rigidbody;
    }
}
