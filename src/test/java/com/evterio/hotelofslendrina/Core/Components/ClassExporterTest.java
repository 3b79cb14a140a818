/*
 * Tests ClassExporter's JSON helpers: reading project files from the packaged assets or from disk,
 * writing JSON under a root folder, and round-tripping through the Gson builder, where only
 * @Expose fields survive. The first test loads the compiled project first because relative paths
 * are resolved against the loaded project location.
 */
package com.evterio.hotelofslendrina.Core.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.google.gson.annotations.Expose;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ClassExporterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    public static class Saved {
        @Expose
        public String kept;
        @Expose
        public OHString name;
        public String skipped;
    }

    /**
     * The compiled project lies in the assets: its files are read by path in the project or by the
     * "@@ASSET@@" form; an absolute path is a plain file.
     */
    @Test
    public void filesAreFoundInTheAssetProjectAndOnDisk() throws Exception {
        Core.projectController.LoadCompiled();
        assertEquals("@@ASSET@@/compiled", ProjectController.getLoadedProjectLocation());

        // The relative path and both asset-marker forms, with and without a slash after the
        // marker, must reach the same asset file.
        assertEquals("{}\n", ClassExporter.loadJson("PROJECT/settings.config"));
        assertEquals("{}\n", ClassExporter.loadJson("@@ASSET@@/compiled/PROJECT/settings.config"));
        assertEquals("{}\n", ClassExporter.loadJson("@@ASSET@@compiled/PROJECT/settings.config"));
        // A path absent from the assets gives null, not an exception.
        assertNull(ClassExporter.loadJson("PROJECT/missing.config"));

        File onDisk = temp.newFile("disk.config");
        Files.write(onDisk.toPath(), "[1]".getBytes(StandardCharsets.UTF_8));
        // The file holds "[1]" with no newline, yet "[1]\n" comes back, so the loader ends each
        // line it reads with a newline.
        assertEquals("[1]\n", ClassExporter.loadJson(onDisk.getAbsolutePath()));
    }

    @Test
    public void jsonIsWrittenAndReadBackWithExposedFieldsOnly() throws Exception {
        Saved saved = new Saved();
        saved.kept = "kept";
        saved.name = new OHString("name");
        saved.skipped = "skipped";
        String root = temp.getRoot().getPath();

        // Missing folders are made.
        ClassExporter.exportJsonToRoot(root, "saves/one/SGF.config", ClassExporter.getBuilder().toJson(saved));
        // The JSON goes through a real file and back through the same builder, so the null skipped
        // field comes from the exposure rules, not from a failed read.
        Saved read = ClassExporter.getBuilder().fromJson(ClassExporter.loadJsonFromRoot(root, "saves/one/SGF.config"), Saved.class);
        assertEquals("kept", read.kept);
        assertEquals("name", read.name.toString());
        assertNull(read.skipped);
        assertNull(ClassExporter.loadJsonFromRoot(root, "saves/none.config"));

        // A write that fails (the folder is a file) is told on the console.
        File notAFolder = temp.newFile("file");
        ClassExporter.exportJsonToRoot(notAFolder.getPath(), "SGF.config", "{}");
        // The last Console entry is taken, so the write failure must be the most recent message
        // logged.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("Console").get(ShadowLog.getLogsForTag("Console").size() - 1);
        assertTrue(last.msg, last.msg.startsWith("Can't write " + new File(notAFolder, "SGF.config").getPath()));
    }
}
