/*
 * Holds lists of file extensions for each image format and checks an extension against one list.
 */
package com.evterio.hotelofslendrina.Utils;

/**
 * File extensions of each format, lower case and without the dot.
 */
public class FormatDictionaries {
    public static final String[] TIF = {"tif", "tiff"};
    public static final String[] TGA = {"tga"};

    /**
     * Whether the extension is one of the format's, ignoring case.
     */
    public static boolean formatMatch(String extension, String[] format) {
        for (String f : format) {
            // Comparing from the table side means a null extension simply does not match instead
            // of throwing.
            if (f.equalsIgnoreCase(extension)) return true;
        }
        return false;
    }
}
