/*
 * Round-trips terrain data through a file: a height map and one weight map per layer. Data read
 * from an empty stream starts empty and is sized by updateLayers and updateHeightMap. Both return
 * true when they change the data and false when it already matches the request. Weight maps are
 * matched to their layers by guid when read back, so reordering the layers moves each map along
 * with its layer.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TerrainDataTest {

    /**
     * A lone first layer starts fully painted; heights and layer weights written to a file come
     * back from it, each weight map with its layer by guid whatever the layers' order, and a
     * resized height map keeps its values.
     */
    @Test
    public void dataFileKeepsHeightsAndLayerWeights() throws Exception {
        TerrainLayer base = new TerrainLayer(new OHString("base"));
        TerrainLayer rock = new TerrainLayer(new OHString("rock"));

        // An empty stream yields empty data that the update calls below then size.
        TerrainData data = TerrainData.deserializeFile(new ByteArrayInputStream(new byte[0]));
        assertTrue(data.updateLayers(Arrays.asList(base), 4));
        // A lone first layer is filled with 1 everywhere, shown here at (3,2).
        assertEquals(1f, data.layerDataFor(0).getIntensity(3, 2), 0f);
        assertTrue(data.updateLayers(Arrays.asList(base, rock), 4));
        // The same layers at the same resolution change nothing, so this returns false.
        assertFalse(data.updateLayers(Arrays.asList(base, rock), 4));
        data.layerDataFor(1).setIntensity(1, 2, 0.75f);
        assertTrue(data.updateHeightMap(4));
        data.getHeightMap().setHeight(3, 1, 0.5f);

        // The temp file is removed when the JVM exits.
        File file = File.createTempFile("terrain", ".data");
        file.deleteOnExit();
        data.serializeToFile(file);

        TerrainData read = TerrainData.deserializeFile(new FileInputStream(file));
        // The file already holds a 4×4 height map, so resizing to 4 is a no-op.
        assertFalse(read.updateHeightMap(4));
        assertEquals(0.5f, read.getHeightMap().getHeight(3, 1), 0f);
        // (1,3) mirrors (3,1) and stays 0, which shows the axes are not swapped.
        assertEquals(0f, read.getHeightMap().getHeight(1, 3), 0f);
        // With the order reversed, rock is now index 0, so its 0.75 at (1,2) is found both by
        // layer and by index 0. Base, now at index 1, keeps its 1 at (3,2).
        assertTrue(read.updateLayers(Arrays.asList(rock, base), 4));
        assertEquals(0.75f, read.layerDataFor(rock).getIntensity(1, 2), 0f);
        assertEquals(0.75f, read.layerDataFor(0).getIntensity(1, 2), 0f);
        assertEquals(1f, read.layerDataFor(1).getIntensity(3, 2), 0f);

        // Doubling 4 to 8 moves the point (3,1) to (6,2) with its 0.5 kept, while (2,6) stays 0.
        assertTrue(read.updateHeightMap(8));
        assertEquals(0.5f, read.getHeightMap().getHeight(6, 2), 0f);
        assertEquals(0f, read.getHeightMap().getHeight(2, 6), 0f);
    }
}
