/*
 * Keeps one shared SaveGameFile in a static field. It is read from and written to the JSON file
 * "SGF.config" under Directories.internal() using ClassExporter's Gson builder. load reads only
 * while nothing is held, so calling getSaveGameFile first, which creates an empty instance, makes
 * a later load skip the disk.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SaveGame;

import com.google.gson.Gson;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Utils.Directories;

public class SaveGame {

    private static SaveGameFile saveGameFile;

    public static void load() {
        if (saveGameFile == null) {
            Gson builder = ClassExporter.getBuilder();
            saveGameFile = builder.fromJson(ClassExporter.loadJsonFromRoot(Directories.internal(), "SGF.config"), SaveGameFile.class);
        }
    }

    public static void save() {
        // Writes whatever getSaveGameFile returns, so with nothing loaded an empty file is created
        // and saved.
        ClassExporter.exportJsonToRoot(Directories.internal(), "SGF.config", ClassExporter.getBuilder().toJson(getSaveGameFile()));
    }

    public static SaveGameFile getSaveGameFile() {
        if (saveGameFile == null) saveGameFile = new SaveGameFile();
        return saveGameFile;
    }

}
