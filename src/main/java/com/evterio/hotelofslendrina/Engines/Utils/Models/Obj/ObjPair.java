/*
 * Pairs a parsed OBJ model with its MTL data; either field may be null.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Models.Obj;

import de.javagl.obj.Obj;

public class ObjPair {

    public Obj obj;
    public MTL mtl;

    public ObjPair(Obj obj, MTL mtl){
        this.obj = obj;
        this.mtl = mtl;
    }

}
