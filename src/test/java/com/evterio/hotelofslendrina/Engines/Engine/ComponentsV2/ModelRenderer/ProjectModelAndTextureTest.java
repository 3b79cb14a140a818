/*
 * Checks that a ModelRenderer loads its OBJ model and material file from the project folder. The
 * first test writes a 4×2 PNG and a Lite/Diffuse material that uses it as albedo. After three
 * frames it checks the cube's triangle count and the texture's size. The second clears the
 * material file name and then restores it between frames, and checks that a material is present
 * afterwards.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite.LiteDiffuseBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRendererTest;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProjectModelAndTextureTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    @Test
    public void objModelAndMaterialTextureLoadFromTheProject() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        // Fills every pixel with one colour; only the image's size is checked later.
        for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) image.setRGB(x, y, 0xFFC83C14);
        ImageIO.write(image, "png", new File(project.getRoot(), "brick.png"));
        // The material names its shader and one Texture entry, "albedo", which refers to the PNG
        // by name.
        Files.write(new File(project.getRoot(), "brick.material").toPath(),
                "{\"shaderName\":\"Lite/Diffuse\",\"entries\":[{\"name\":\"albedo\",\"data\":\"brick.png\",\"type\":\"Texture\"}]}".getBytes());
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), new Camera());
        ModelRenderer model = new ModelRenderer("cube.obj", "brick.material");
        SceneRendererTest.add("cube", new Vector3(0, 0, 10), model);
        Start.play(renderer, 320, 240, 3);

        // 12 triangles: six faces of two triangles each.
        assertEquals(12, model.getVertex().getTrianglesCount());
        // The texture is reached through the deferred shader's binder. For Lite/Diffuse that is a
        // LiteDiffuseBinder, and any other shader would fail the cast.
        TextureInstance albedo = ((LiteDiffuseBinder) model.material.deferredMaterialShader.getShaderBinder()).albedo.instance;
        assertTrue(albedo.isRenderable());
        // The loaded texture keeps the image's size of 4 by 2.
        assertEquals(4, albedo.getWidth());
        assertEquals(2, albedo.getHeight());
    }

    /**
     * A renderer whose material file is cleared and then set back loads the material again.
     */
    @Test
    public void materialFileClearedAndSetBackIsLoadedAgain() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), new Camera());
        ModelRenderer model = new ModelRenderer("cube.obj", "plain.material");
        SceneRendererTest.add("cube", new Vector3(0, 0, 10), model);
        Start.play(renderer, 320, 240, 3);
        // Two frames run with no material file named.
        model.materialFile = null;
        Start.play(renderer, 320, 240, 2);
        // Restoring the name must make the renderer load the material again over the next three
        // frames.
        model.materialFile = "plain.material";
        Start.play(renderer, 320, 240, 3);

        assertNotNull(model.material);
    }
}
