/*
 * Deprecated version 1 collider data read by Gson. upgrade builds a current Collider from it,
 * mapping the shape enum by name. It substitutes new vectors for missing offset or scale and
 * always sets a new rotation.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider.Collider;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

@Deprecated
public class V1LoaderCollider implements Serializable {

    public enum Type {
        BoxCollider,
        SphereCollider,
        ConvexModel,
        Model,
    }

    @Expose
    public String modelFile;
    @Expose
    public String scheduleModelFile;
    @Expose
    public Vector3 offsetPosition;
    @Expose
    public Vector3 scale;
    /**
     * Defaults to BoxCollider when the saved entry has no shape.
     */
    @Expose
    public Type shape=Type.BoxCollider;
    @Expose
    public boolean sphericalDeactivation;
    @Expose
    public float sphericalRadius;
    @Expose
    public boolean showGizmo;

    public Collider upgrade(){
        // Starts from BoxCollider, so BoxCollider and a null shape both end as a box; each other
        // constant maps to the constant of the same name.
        Collider.Type shape = Collider.Type.BoxCollider;
        if(this.shape==Type.SphereCollider){
            shape= Collider.Type.SphereCollider;
        }else if(this.shape==Type.ConvexModel){
            shape= Collider.Type.ConvexModel;
        }else if(this.shape==Type.Model){
            shape= Collider.Type.Model;
        }

        Collider c = new Collider();
        c.shape=shape;
        c.modelFile=modelFile;
        // Older entries may lack offset or scale, so a new Vector3 stands in for either missing
        // value.
        if(offsetPosition!=null)
        c.offsetPosition=offsetPosition;
        else c.offsetPosition=new Vector3();
        // Version 1 data stores no rotation, so every upgraded collider gets a new Quaternion.
        c.offsetRotation=new Quaternion();
        if(scale!=null)
        c.scale=scale;
        else c.scale=new Vector3();
        c.showColliderGizmo=showGizmo;

        return c;
    }
}
