/*
 * An old static-body entry with no fields; any saved entry, whatever it contained, upgrades to the
 * same new Staticbody.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Staticbody;

import java.io.Serializable;

@Deprecated
public class V1LoaderStaticbody implements Serializable {

    /**
     * The old static body had no settings; a new default one replaces it.
     */
    public Staticbody upgrade(){
        return new Staticbody();
    }
}
