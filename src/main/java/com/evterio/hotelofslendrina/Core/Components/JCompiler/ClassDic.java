/*
 * Plain data with public fields, each marked @Expose so that a Gson set to require the annotation
 * reads and writes it.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of the compiled dictionary (rtdic.config): the script's class name without package,
 * its source file and its meta folder.
 */
public class ClassDic implements Serializable {
    @Expose
    public String className;
    @Expose
    public String filePath;
    @Expose
    public String metaFolder;
}
