package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

public class BakeReference {
    @Expose
    public OHString guid; //the guid of the material data to be used for the mesh triangles

    public NativeFloatBuffer uvBuffer; //the buffer to get the uvs from
    @Expose
    public OHString vertexFile; //the optional vertex for the bake reference
}
