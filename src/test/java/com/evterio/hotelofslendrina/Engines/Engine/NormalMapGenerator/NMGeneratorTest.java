/*
 * Bakes a normal map for a texture loaded from a temporary project folder and checks the file
 * written beside it. The test writes an 8 x 4 PNG, loads it through TextureManager, and plays
 * frames until it can be rendered. It then hands the texture to NMGenerator and plays more frames
 * for the bake to finish. Finally it checks the callback's file name, the original texture
 * instance, and the size of the written image.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NormalMapGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRendererTest;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NMGeneratorTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    @Test
    public void engineBakesTheAlbedosNormalMapBesideIt() throws Exception {
        // The temporary folder acts as the project root, so "stone.png" below resolves inside it.
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        // The image is all black and 8 wide by 4 high, so the output's size can be checked against
        // these dimensions.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", new File(project.getRoot(), "stone.png"));
        FileTexture albedo = TextureManager.loadTexture("stone.png");
        Start.play(renderer, 320, 240, 2);
        assertTrue(albedo.isRenderable());

        List<String> finished = new ArrayList<>();
        List<TextureInstance> originals = new ArrayList<>();
        // No user data is passed. The callback records the file name and original texture it
        // receives, so the test can check both after playing.
        NMGenerator.handle(albedo.toJAVARuntime(), null, (userData, original, fileName) -> {
            finished.add(fileName);
            originals.add(original);
        });
        // Twelve frames give the bake time to finish and report back exactly once.
        Start.play(renderer, 320, 240, 12);

        assertEquals(1, finished.size());
        // The normal map's name is the albedo's name with ".nm" appended. It is written in the
        // project root and read back as an image the same size as the source.
        assertEquals("stone.png.nm", finished.get(0));
        assertSame(albedo, originals.get(0));
        BufferedImage normalMap = ImageIO.read(new File(project.getRoot(), "stone.png.nm"));
        assertEquals(8, normalMap.getWidth());
        assertEquals(4, normalMap.getHeight());
    }
}
