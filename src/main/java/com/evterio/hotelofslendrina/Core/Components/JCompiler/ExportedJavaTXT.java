/*
 * Gson-exposed envelope for exporting Java source text, holding a version, an optional author and
 * a validation string that both constructors set.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ExportedJavaTXT implements Serializable {
    @Expose
    public String version = "1";
    /**
     * Both constructors copy this constant into validateString so the serialized form carries it.
     * The static constant itself is not annotated, so it is not serialized.
     */
    public static final String VALIDATE_TEXT = "&e4@j#sseg77@#*f$#eq5!68#@asd@#%64aa!54@";
    @Expose
    public String validateString = null;
    @Expose
    public String txt;
    @Expose
    public String author;

    public ExportedJavaTXT(String txt) {
        this.txt = txt;
        this.validateString =  VALIDATE_TEXT;
    }

    public ExportedJavaTXT(String txt, String author) {
        this.txt = txt;
        this.author = author;
        this.validateString =  VALIDATE_TEXT;
    }
}
