/*
 * Callback that takes a text string and returns a replacement string.
 */
package com.evterio.hotelofslendrina.Engines.Utils.StringFunctions;

public interface ReplaceInterface {
    String replaceText(String text);
}
