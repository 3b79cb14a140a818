/*
 * Extracts a zip archive entry by entry into a folder, creating folders as needed and reporting
 * each finished file to an optional listener. One buffer is reused for every entry's copy.
 */
package com.evterio.hotelofslendrina.Utils.ZipC;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip into outputFolder, keeping the entry paths, and passes each
     * written file to the listener. Entries that would land outside outputFolder are refused.
     */
    public static void unpackZipListener(String zipPath, String outputFolder, ZipListener listener) throws IOException {
        // The canonical form resolves ".." and links, so the containment check below compares real
        // paths.
        File root = new File(outputFolder).getCanonicalFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName()).getCanonicalFile();
                // The appended separator stops a sibling such as "/out2" from passing as inside
                // "/out". The first entry that fails the check aborts the whole unpack and leaves
                // the files already written in place.
                if (!file.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reads end at the close of the current entry, so only this
                    // entry's bytes are copied.
                    copy(zip, out, buffer);
                }
                if (listener != null) listener.onZipFile(file);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
    }
}
