/*
 * Path helpers that split a path at the last '/' and the last '.'. getFileName and
 * getExtensionName only look at the name part, so dots in folder names are ignored. Backslash
 * paths need fixPath first.
 */
package com.evterio.hotelofslendrina.Engines.Utils.StringFunctions;

import java.util.UUID;

/**
 * Path and name helpers. Paths use '/' as separator.
 */
public class StringUtils {

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Turns backslashes into '/' and collapses runs of '/', so "a\\b//c" becomes "a/b/c".
     */
    public static String fixPath(String path) {
        return path.replace('\\', '/').replaceAll("/{2,}", "/");
    }

    /**
     * Everything before the last '/', or "" when there is none: "a/b/c.obj" gives "a/b".
     */
    public static String getFileFolder(String path) {
        int idx = path.lastIndexOf('/');
        return idx < 0 ? "" : path.substring(0, idx);
    }

    /**
     * Everything after the last '/': "a/b/c.obj" gives "c.obj".
     */
    public static String getFileName(String path) {
        // Without a '/', lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * With removeExtension the part from the last '.' on is dropped: "a/b/c.obj" gives "c".
     */
    public static String getFileName(String path, boolean removeExtension) {
        String name = getFileName(path);
        if (removeExtension) {
            int dot = name.lastIndexOf('.');
            // "archive.tar.gz" gives "archive.tar", and ".hidden" gives "".
            if (dot >= 0) name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * The file name's text after its last '.', or "" when it has none: "a/b/c.TGA" gives "TGA".
     */
    public static String getExtensionName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A name ending in '.', such as "c.", gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
