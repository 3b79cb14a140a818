/*
 * Builds small zips in a TemporaryFolder and checks ZipUtils.unpackZipListener. File entries land
 * under the target with their bytes and are reported one by one, while directory entries are not
 * reported. An entry that climbs out of the target, or a missing zip, ends in IOException without
 * writing where it should not.
 */
package com.evterio.hotelofslendrina.Utils.ZipC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate name and content, so their count must be even; a null content gives an
     * empty entry, as for the directory "JAVARuntime/".
     */
    private File zip(String... namesAndContents) throws IOException {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                if (namesAndContents[i + 1] != null) out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unpackingWritesEveryEntryAndReportsEachFile() throws Exception {
        File target = folder.newFolder("out");
        List<String> reported = new ArrayList<>();
        // Reported files become target-relative paths with forward slashes, so the expected list
        // also holds with Windows separators.
        ZipUtils.unpackZipListener(zip("JAVARuntime/", null, "JAVARuntime/Player.class", "cafe", "readme.txt", "hi").getPath(),
                target.getPath(), f -> reported.add(target.toPath().relativize(f.toPath()).toString().replace('\\', '/')));

        // Only files are reported, in entry order; the directory entry never is.
        assertEquals(List.of("JAVARuntime/Player.class", "readme.txt"), reported);
        assertEquals("cafe", new String(Files.readAllBytes(new File(target, "JAVARuntime/Player.class").toPath()), StandardCharsets.UTF_8));
        assertEquals("hi", new String(Files.readAllBytes(new File(target, "readme.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEntryThatClimbsOutOfTheTargetIsRefused() throws Exception {
        File target = folder.newFolder("out");
        try {
            // "../escaped.txt" would resolve from out to the folder root, which is where the check
            // below looks.
            ZipUtils.unpackZipListener(zip("../escaped.txt", "x").getPath(), target.getPath(), null);
            throw new AssertionError("entry outside the folder was unpacked");
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
        }
        try {
            // With no zip at all, the call must throw and leave target empty.
            ZipUtils.unpackZipListener(new File(folder.getRoot(), "missing.zip").getPath(), target.getPath(), null);
            throw new AssertionError("missing zip unpacked");
        } catch (IOException expected) {
            assertTrue(target.list().length == 0);
        }
    }
}
