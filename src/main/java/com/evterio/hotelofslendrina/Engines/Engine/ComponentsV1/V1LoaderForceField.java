/*
 * Deprecated version 1 force field data. It holds a force amount, a force kind and a direction.
 * upgrade converts both enums to the ForceField constants of the same names and builds the new
 * component.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.ForceField;

import java.io.Serializable;

@Deprecated
public class V1LoaderForceField implements Serializable {
    public enum ForceType {
        AddForce,
        AddVelocity,
        ConstantVelocity,
    }

    public enum Direction {
        Forward,
        Back,
        Left,
        Right,
        Up,
        Down,
        FromCenter
    }

    /**
     * Defaults to a force of 5, pushing Forward with AddForce, for entries that omit these fields.
     */
    @Expose
    public float force=5;
    @Expose
    public ForceType forceType = ForceType.AddForce;
    @Expose
    public Direction direction = Direction.Forward;

    public ForceField upgrade(){
        // AddForce and a null kind both fall through to AddForce; only AddVelocity and
        // ConstantVelocity are mapped explicitly.
        ForceField.ForceType forceType = ForceField.ForceType.AddForce;
        if(this.forceType==V1LoaderForceField.ForceType.AddVelocity) {
            forceType = ForceField.ForceType.AddVelocity;
        }else if(this.forceType==V1LoaderForceField.ForceType.ConstantVelocity){
            forceType = ForceField.ForceType.ConstantVelocity;
        }

        // Starts from Forward, and each later test matches at most one constant. For example, Up
        // fails the Back, Left, Right and Down checks and sets Up; Forward or null keep Forward.
        ForceField.Direction direction = ForceField.Direction.Forward;
        if(this.direction==V1LoaderForceField.Direction.Back){
            direction = ForceField.Direction.Back;
        }else if(this.direction==V1LoaderForceField.Direction.Left){
            direction = ForceField.Direction.Left;
        }
        if(this.direction==V1LoaderForceField.Direction.Right){
            direction = ForceField.Direction.Right;
        }
        if(this.direction==V1LoaderForceField.Direction.Up){
            direction = ForceField.Direction.Up;
        }
        if(this.direction==V1LoaderForceField.Direction.Down){
            direction = ForceField.Direction.Down;
        }
        if(this.direction==V1LoaderForceField.Direction.FromCenter){
            direction = ForceField.Direction.FromCenter;
        }

        // The force amount passes through unchanged alongside the two converted enums.
        return new ForceField(force, forceType, direction);
    }
}
