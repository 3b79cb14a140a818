/*
 * The old saved form of an HPOP entry: only its file path, which upgrade hands to a new HPOP.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;

import java.io.Serializable;

@Deprecated
public class V1LoaderHPOP implements Serializable {
    @Expose
    public String hpopFile;

    public HPOP upgrade(){
        return new HPOP(hpopFile);
    }
}
