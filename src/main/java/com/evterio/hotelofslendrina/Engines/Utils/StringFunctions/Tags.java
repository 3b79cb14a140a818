/*
 * Mutable holder that pairs a left tag string and a right tag string with a ReplaceInterface
 * callback mapping text to text. The constructor stores the values exactly as passed, with no null
 * or empty checks, and any of them can be swapped later through the setters.
 */
package com.evterio.hotelofslendrina.Engines.Utils.StringFunctions;

public class Tags {
    private String leftTag;
    private String rightTag;
    private ReplaceInterface replaceInterface;

    public Tags(String leftTag, String rightTag, ReplaceInterface replaceInterface) {
        this.leftTag = leftTag;
        this.rightTag = rightTag;
        this.replaceInterface = replaceInterface;
    }

    public String getLeft() {
        return leftTag;
    }

    public void setLeftTag(String leftTag) {
        this.leftTag = leftTag;
    }

    public String getRight() {
        return rightTag;
    }

    public void setRightTag(String rightTag) {
        this.rightTag = rightTag;
    }

    public ReplaceInterface getReplaceInterface() {
        return replaceInterface;
    }

    public void setReplaceInterface(ReplaceInterface replaceInterface) {
        this.replaceInterface = replaceInterface;
    }
}
