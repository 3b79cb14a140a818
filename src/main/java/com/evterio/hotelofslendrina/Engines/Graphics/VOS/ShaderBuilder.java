/*
 * Applies each literal token replacement in array order, so later replacements also act on text
 * inserted earlier.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

public class ShaderBuilder {

    public static String build(final String baseText, final Replacement[] replacementList) {
        String text = baseText;
        for (final Replacement replacement : replacementList) {
            text = text.replace(replacement.token, replacement.replaceWith);
        }
        return text;
    }
}
