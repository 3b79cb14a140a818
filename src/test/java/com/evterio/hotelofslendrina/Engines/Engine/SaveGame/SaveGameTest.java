/*
 * Round-trips a SaveGameFile through SaveGame.save and SaveGame.load across a simulated restart of
 * the app. Values are kept per type under their keys, so "score" holds an int and a float side by
 * side. A second int saved under the same key replaces the first. Reflection clears the private
 * static saveGameFile, which makes the second load read from storage instead of handing back the
 * object still in memory.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    /**
     * What a game saved is there, by key and type, when the app next starts and loads its save.
     */
    @Test
    public void saveGameIsWrittenAndReadBack() throws Exception {
        Start.launch();
        // load must run before getSaveGameFile returns a file.
        SaveGame.load();
        SaveGameFile file = SaveGame.getSaveGameFile();
        file.save("score", 10);
        // This replaces the 10 rather than adding a second entry, which is why the int list read
        // back has size 1.
        file.save("score", 12);
        file.save("score", 1.5f);
        file.save("name", "Ann");
        file.save("gone", "x");
        // The entry is removed before the save, so searchString finds nothing after the reload.
        file.deleteString("gone");
        file.save("at", new Vector3(1, 2, 3));
        file.save("uv", new Vector2(4, 5));
        file.save("turn", new Quaternion(0, 1, 0, 0));
        file.save("tint", new ColorINT(10, 20, 30));
        SaveGame.save();

        // The next start of the app: nothing in memory yet.
        Field held = SaveGame.class.getDeclaredField("saveGameFile");
        held.setAccessible(true);
        // The field is static, so null stands for the target object.
        held.set(null, null);
        SaveGame.load();
        SaveGameFile read = SaveGame.getSaveGameFile();
        // A different instance proves that the values came back from storage.
        assertNotSame(file, read);
        assertEquals(1, read.getIntList().size());
        assertEquals(12, read.searchInt("score").getValue());
        assertEquals(1.5f, read.searchFloat("score").getValue(), 0);
        assertEquals("Ann", read.searchString("name").getValue());
        assertNull(read.searchString("gone"));
        assertEquals(2, read.searchVector3("at").getValue().getY(), 0);
        assertEquals(5, read.searchVector2("uv").getValue().y, 0);
        assertEquals(1, read.searchQuaternion("turn").getValue().getX(), 0);
        assertEquals(20, read.searchColor("tint").getValue().getGreen());
    }
}
