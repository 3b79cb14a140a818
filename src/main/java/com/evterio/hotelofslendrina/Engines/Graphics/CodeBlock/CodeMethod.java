/*
 * Holds one code-block method for Gson serialization: an identifier made of "S:" plus a random
 * UUID, lists of output and input slots, and the body text. Both setCode overloads write into the
 * final code holder through its set method.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.CodeBlock;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CodeMethod {

    @Expose
    public final OHString GUID=new OHString("S:"+ StringUtils.randomUUID());

    @Expose
    public final List<MethodOut> outs =new ArrayList<>();

    @Expose
    public final List<MethodIn> ins =new ArrayList<>();

    @Expose
    public final OHString code=new OHString();

    public void setCode(OHString code){
        this.code.set(code);
    }

    public void setCode(String code){
        this.code.set(code);
    }
}
