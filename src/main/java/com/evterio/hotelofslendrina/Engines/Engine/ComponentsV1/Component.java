/*
 * Deprecated Gson model of a version 1 component entry. The type field names the kind, and a
 * matching V1Loader field carries that kind's saved settings; the loader classes build the newer
 * component objects from them. The constructor shown only builds a ParentOptions entry. getEditor
 * creates the inspector editor state on first use.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;

@Deprecated
public class Component implements Serializable {
    @Expose
    @Deprecated
    public Type type;
    @Expose
    @Deprecated
    public V1LoaderCamera camera;
    @Expose
    @Deprecated
    public V1LoaderCollider collider;
    @Expose
    @Deprecated
    public Boolean enabled = true;
    @Expose
    @Deprecated
    public V1LoaderMeshRenderer meshRenderer;
    @Expose
    @Deprecated
    public V1LoaderLight light_value;
    @Expose
    @Deprecated
    public V1LoaderRigidbody rigidbody;
    @Expose
    @Deprecated
    public V1LoaderForceField forceField;
    @Expose
    @Deprecated
    public V1LoaderAreaTrigger areaTrigger;
    @Expose
    @Deprecated
    public V1LoaderStaticbody staticBody;
    @Expose
    @Deprecated
    public V1LoaderVehiclePhysics vehiclePhysics;
    @Expose
    @Deprecated
    public V1LoaderVehicleWheel vehicleWheel;
    @Expose
    @Deprecated
    public V1LoaderSoundPlayer soundPlayer;
    @Expose
    @Deprecated
    public V1LoaderSoundListener soundListener;
    @Expose
    @Deprecated
    public V1LoaderAnimationPlayer animationPlayer;
    @Expose
    @Deprecated
    public V1LoaderHPOP hpop;
    @Expose
    @Deprecated
    public InspectorEditor editor;

    public ParentOptions parentOptions;


    public Component(ParentOptions parentOptions){
        this.parentOptions=parentOptions;
        type=Type.ParentOptions;
    }

    public InspectorEditor getEditor(){
        // Created lazily, so entries read from old files without editor data still return a usable
        // editor.
        if(editor==null)editor=new InspectorEditor();
        return editor;
    }

    /**
     * Gson stores enum constants by name by default, so renaming a constant stops older saved
     * entries from loading as that type.
     */
    @Deprecated
    public enum Type{
        @Deprecated MonoBehaviour,
        @Deprecated Camera,
        @Deprecated MeshRenderer,
        @Deprecated NodeBehaviour,
        @Deprecated Light,
        @Deprecated Rigidbody,
        @Deprecated Staticbody,
        @Deprecated AreaTrigger,
        @Deprecated ForceField,
        @Deprecated VehiclePhysics,
        @Deprecated Collider,
        @Deprecated VehicleWheel,
        @Deprecated SoundPlayer,
        @Deprecated SoundListener,
        @Deprecated AnimationPlayer,
        @Deprecated ParentOptions,
        @Deprecated HPOP,
    }
}
