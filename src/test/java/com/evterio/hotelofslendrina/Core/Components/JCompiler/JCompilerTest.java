/*
 * Tests JCompiler's start path and how it registers and searches script classes from a
 * CompiledDictionary. Each test first calls Start.launch. The load helper skips reading the
 * dictionary file: it writes a parsed dictionary straight into the compiler's private
 * compiledDictionary field through reflection, then calls loadRuntimeZip. The search helpers
 * gather listener callbacks in a list and demand exactly one answer, so a search that calls both
 * listener methods, or neither, fails. They also check the list right after the call returns, so
 * they rely on the callback arriving before then.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.CameraFilterSearchListener;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.SearchListener;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import JAVARuntime.CameraFilter;
import JAVARuntime.Component;
import JAVARuntime.MoveScript;

/**
 * The JCompiler's start path as the player runs it, and the classes it registers from a dictionary.
 */
@RunWith(RobolectricTestRunner.class)
public class JCompilerTest {

    private static Field dictionaryField() throws NoSuchFieldException {
        // The field is private; renaming it makes every test that loads a dictionary fail with
        // NoSuchFieldException.
        Field field = JCompiler.class.getDeclaredField("compiledDictionary");
        field.setAccessible(true);
        return field;
    }

    /**
     * Loads the classes a dictionary lists, as the start path does after reading rtdic.config.
     */
    private static void load(String dictionary) throws ReflectiveOperationException {
        // Parsed with ClassExporter's Gson builder, so the JSON keys (javaScripts, className,
        // filePath, metaFolder) must match CompiledDictionary's fields.
        dictionaryField().set(Core.jCompiler, ClassExporter.getBuilder().fromJson(dictionary, CompiledDictionary.class));
        // Turns the dictionary's entries into registered user classes, so it must run after the
        // field is replaced.
        Core.jCompiler.loadRuntimeZip();
    }

    private static String searchComponent(String className) {
        final List<String> answers = new ArrayList<>();
        Core.jCompiler.trySearchClassHasComponent(className, new SearchListener() {
            @Override
            public void resultComponent(Component component, Class classAddress) {
                // Joins the new instance's class name with the class the search returned, e.g.
                // "JAVARuntime.MoveScript JAVARuntime.MoveScript".
                answers.add(component.getClass().getName() + " " + classAddress.getName());
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        });
        // The message prints every answer collected, so a doubled or missing callback shows what
        // arrived.
        assertEquals(answers.toString(), 1, answers.size());
        return answers.get(0);
    }

    private static String searchFilter(String className) {
        final List<String> answers = new ArrayList<>();
        Core.jCompiler.trySearchClassHasCameraFilter(className, new CameraFilterSearchListener() {
            @Override
            public void resultComponent(CameraFilter filter, Class classAddress) {
                answers.add(filter.getClass().getName() + " " + classAddress.getName());
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        });
        assertEquals(answers.toString(), 1, answers.size());
        return answers.get(0);
    }

    /**
     * The player's start copies the runtime libraries and reserves their class names, copies the
     * game's compiled zip and reads its dictionary, which ships with no scripts.
     */
    @Test
    public void startCopiesTheLibrariesAndReadsTheDictionary() throws Exception {
        // A fresh process: no page is showing yet, so the start path works in the app's own files.
        Main.pageToMainListener = null;
        // Start.launch runs the whole start path the player runs.
        Start.launch();
        Context context = RuntimeEnvironment.getApplication();
        // The directory the settings report for this context is where the start path puts the
        // files checked below.
        String appDirectory = Core.settingsController.editor.getAppDirectory(context);

        // Reserved names are bare simple names: "Component" is present, "Component.class" is not,
        // so the file suffix is dropped.
        assertTrue(JCompiler.reservedClasses.containsAll(Arrays.asList("Component", "Transform", "Vector3", "Console")));
        assertFalse(JCompiler.reservedClasses.contains("Component.class"));
        assertTrue(new File(appDirectory, "javareflection/JAVARuntime/Component.class").isFile());
        // The libraries zip is gone once its contents stand under javareflection/JAVARuntime.
        assertFalse(new File(appDirectory, "javaruntimelibraries.zip").exists());
        assertTrue(Core.jCompiler.fileCopied);
        assertTrue(new File(appDirectory, "JAVARuntime/javaruntime.zip").isFile());
        // The shipped dictionary lists no scripts, so no user classes get registered.
        assertTrue(((CompiledDictionary) dictionaryField().get(Core.jCompiler)).javaScripts.isEmpty());
        assertFalse(JCompiler.hasUserClasses());
    }

    /**
     * Each class the dictionary names is loaded from the JAVARuntime package with its meta; a name
     * that loads nothing is left out. Every user class is then made once, and one that fails to
     * be made doesn't stop the rest.
     */
    @Test
    public void dictionaryClassesAreLoadedAndMadeOnce() throws Exception {
        Start.launch();
        // made is a static count of MoveScript constructions. Reading it first lets the check
        // count only what this load adds.
        int made = MoveScript.made;
        // Three entries. BrokenScript loads but can't be made, Missing names no class, and
        // MoveScript carries a file path and a meta folder.
        load("{\"javaScripts\":[{\"className\":\"BrokenScript\"},{\"className\":\"Missing\"},"
                + "{\"className\":\"MoveScript\",\"filePath\":\"Scripts/MoveScript.java\",\"metaFolder\":\"meta/7\"}]}");

        // Missing is dropped. That leaves BrokenScript at index 0 and MoveScript at index 1, in
        // dictionary order.
        assertEquals(2, JCompiler.userClassesCount());
        LoadedClass loaded = JCompiler.userClassAt(1);
        assertEquals("MoveScript", loaded.className);
        assertEquals(MoveScript.class, loaded.classAddress);
        // The entry's metaFolder becomes the loaded class's javaMetaInfo.meta.
        assertEquals("meta/7", loaded.javaMetaInfo.meta);
        // trySearchClass takes the fully qualified name.
        assertEquals(MoveScript.class, Core.jCompiler.trySearchClass("JAVARuntime.MoveScript"));
        // A loaded class maps back to the filePath its dictionary entry gave.
        assertEquals("Scripts/MoveScript.java", Core.jCompiler.determineClassLocation(MoveScript.class));
        // Exactly one MoveScript was made, even though making BrokenScript failed before it.
        assertEquals(made + 1, MoveScript.made);
    }

    /**
     * Searches answer once each: a new instance of the found class, or why there is none.
     */
    @Test
    public void searchesAnswerWithAnInstanceOrTheReason() throws Exception {
        Start.launch();
        // Transform and Console are listed here too, so the search finds them and reports why
        // neither can serve as a component.
        load("{\"javaScripts\":[{\"className\":\"MoveScript\"},{\"className\":\"TintFilter\"},{\"className\":\"BrokenScript\"},"
                + "{\"className\":\"Transform\"},{\"className\":\"Console\"}]}");

        // Component search takes the simple class name.
        assertEquals("JAVARuntime.MoveScript JAVARuntime.MoveScript", searchComponent("MoveScript"));
        assertEquals("Java class doesn't extends Component", searchComponent("TintFilter"));
        // A failed construction is reported as the thrown exception's toString.
        assertEquals("java.lang.IllegalStateException: BrokenScript can't be made", searchComponent("BrokenScript"));
        // These reasons are fixed texts matched word for word, so rewording them in JCompiler
        // breaks these checks.
        assertEquals("Class must have a zero argument constructor", searchComponent("Transform"));
        assertEquals("Class must be public and inside JavaRuntime package", searchComponent("Console"));
        // The qualified form finds nothing; searches match the dictionary's simple names.
        assertEquals("Script not found", searchComponent("JAVARuntime.MoveScript"));

        assertEquals("JAVARuntime.TintFilter JAVARuntime.TintFilter", searchFilter("TintFilter"));
        // The filter search reuses the component search's wording for a class of the wrong kind.
        assertEquals("Java class doesn't extends Component", searchFilter("MoveScript"));
        // Missing isn't in this dictionary.
        assertEquals("Script not found", searchFilter("Missing"));
    }
}
