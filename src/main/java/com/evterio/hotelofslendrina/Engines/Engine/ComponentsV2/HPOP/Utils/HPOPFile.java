/*
 * Data model for an HPOP's JSON file: the lazily created getters never return null, baked meshes
 * are appended through addVertex, and saving goes through Core.classExporter with a copy that
 * carries the HPO list alone.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.Utils;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The file an HPOP loads: its HPO list and, once baked, the merged chunk meshes. The renderers of
 * those chunks live only in memory.
 */
public class HPOPFile {
    @Expose
    private ArrayList<HPO> hpos = new ArrayList<>();
    @Expose
    public List<Vertex> bakeVertexes;

    /**
     * Transient, so the JSON written by Gson leaves it out.
     */
    private transient List<ModelRenderer> bakeRenderer;

    public ArrayList<HPO> getHpos() {
        // A file read without this list still gives an empty one.
        if (hpos == null) hpos = new ArrayList<>();
        return hpos;
    }

    public List<Vertex> getBakeVertexes() {
        if (bakeVertexes == null) bakeVertexes = new ArrayList<>();
        return bakeVertexes;
    }

    public List<ModelRenderer> getBakeRenderer() {
        if (bakeRenderer == null) bakeRenderer = new ArrayList<>();
        return bakeRenderer;
    }

    public void addVertex(Vertex vertex) {
        getBakeVertexes().add(vertex);
    }

    /**
     * Writes the HPO list (no bake) to path, a file of the loaded project. loadedFile is the path
     * the data was read from; when the file moved, the old one is left as it is.
     */
    public static void saveWithouBake(HPOPFile file, String path, String loadedFile, Context context) {
        // The copy gets a new list holding the same HPO objects and never has bakeVertexes set, so
        // the written JSON holds no baked meshes.
        HPOPFile copy = new HPOPFile();
        copy.hpos = new ArrayList<>(file.getHpos());
        String json = Core.classExporter.getBuilder().toJson(copy);
        Core.classExporter.exportJson(path, json, context);
    }
}
