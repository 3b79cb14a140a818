/*
 * Describes one output slot of a code-block method. It works like an input slot but also carries a
 * Precision. Each instance gets its own random-UUID identifier. The name is a final OHString: both
 * setNaME overloads write into it through set, and getName returns that same object rather than a
 * fresh one.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.CodeBlock;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

public class MethodOut {
    @Expose
    public final OHString GUID=new OHString(StringUtils.randomUUID());

    /**
     * Starts at Highp, and no constructor changes it, so only setPrecision or a direct write moves
     * it.
     */
    @Expose
    public Precision precision=Precision.Highp;

    @Expose
    public DataType dataType= DataType.Float;

    @Expose
    public final OHString name =new OHString();

    public MethodOut(DataType dataType){
        this.dataType=dataType;
    }

    public MethodOut(DataType dataType, OHString name){
        this.dataType=dataType;
        this.name.set(name);
    }

    public MethodOut(DataType dataType, String name){
        this.dataType=dataType;
        this.name.set(name);
    }

    public Precision getPrecision() {
        return precision;
    }

    public void setPrecision(Precision precision) {
        this.precision = precision;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public OHString getName() {
        return name;
    }

    public void setNaME(OHString name) {
        this.name.set(name);
    }
    public void setNaME(String name) {
        this.name.set(name);
    }
}
