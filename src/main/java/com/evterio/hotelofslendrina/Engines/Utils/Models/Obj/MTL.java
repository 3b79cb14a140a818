/*
 * Looks up per-material values in the stored lines of a Wavefront .mtl file. Each lookup scans the
 * whole list from the top, tracking whether the current "newmtl" block names the wanted material.
 * Lines are trimmed, so indentation does not matter.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Models.Obj;

import java.util.List;

/**
 * The lines of a Wavefront .mtl file, searched per material ("newmtl" block).
 */
public class MTL {

    private final List<String> lines;

    public MTL(List<String> lines) {
        this.lines = lines;
    }

    /**
     * The "map_Kd" file of the material, or null when the material or its map is missing.
     */
    public String searchTextureFromMaterial(String materialName) {
        return searchValue(materialName, "map_Kd");
    }

    /**
     * The "Kd" value of the material ("r g b"), or null when the material or its colour is missing.
     */
    public String searchDiffuseColorFromMaterial(String materialName) {
        return searchValue(materialName, "Kd");
    }

    private String searchValue(String materialName, String key) {
        boolean inMaterial = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("newmtl ")) {
                // Every newmtl line switches the block, so a later block with the same name is
                // searched too, and the first match in file order wins.
                inMaterial = line.substring(7).trim().equals(materialName);
            } else if (inMaterial && line.startsWith(key + " ")) {
                // The key must be followed by a space, so "Kd" does not match "map_Kd" lines;
                // "map_Kd tex/wall.png" gives "tex/wall.png".
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }
}
