/*
 * Serializable list of ClassDic entries, included when Gson is set to serialize only fields marked
 * @Expose.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class CompiledDictionary implements Serializable {
    @Expose
    public ArrayList<ClassDic> javaScripts = new ArrayList<ClassDic>();
}
