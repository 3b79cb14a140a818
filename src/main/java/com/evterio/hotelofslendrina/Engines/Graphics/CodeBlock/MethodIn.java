/*
 * Describes one input slot of a code-block method. Each instance gets its own random-UUID
 * identifier, and every constructor sets the data type. The name is a final OHString, so
 * constructors fill it through set instead of replacing it.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.CodeBlock;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

public class MethodIn {
    @Expose
    public final OHString GUID=new OHString(StringUtils.randomUUID());

    @Expose
    public DataType dataType= DataType.Float;

    @Expose
    public final OHString name =new OHString();

    public MethodIn(DataType dataType){
        this.dataType=dataType;
    }

    public MethodIn(DataType dataType, OHString name){
        this.dataType=dataType;
        this.name.set(name);
    }

    public MethodIn(DataType dataType, String name){
        this.dataType=dataType;
        this.name.set(name);
    }
}
