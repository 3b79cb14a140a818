/*
 * Checks, in a player run under Robolectric with a temporary project, that the default font is
 * read and that a 3D text adds exactly one draw call to the loaded world while it lies in front of
 * the camera and none once moved behind it. A 2D label stays registered in both checked frames, so
 * the one-call difference belongs to the 3D text alone.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib.Text3DRender;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRendererTest;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import JAVARuntime.GUIText;

@RunWith(RobolectricTestRunner.class)
public class TextRenderTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    @Test
    public void textsDrawWithTheDefaultFontAnd3DTextOnlyInView() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), camera);
        Start.play(renderer, 320, 240, 2);
        // Draw calls of the camera alone after two warm-up frames; the later asserts compare
        // against this baseline so whatever else the world draws cancels out.
        int base = WorldController.loadedWorld.drawCalls;

        // Glyph metrics come from the host's Paint, which measures nothing here; the font is read.
        assertTrue(Engine.fontController.default_25.isLoaded());

        Text3DRender text = new Text3DRender();
        text.text = "Hello";
        text.colorINT = new ColorINT(255, 255, 255, 255);
        text.modelMatrix = new float[16];
        Matrix.setIdentityM(text.modelMatrix, 0);
        // translateM post-multiplies the identity, so the text sits 5 units along +Z, ahead of the
        // camera at the origin.
        Matrix.translateM(text.modelMatrix, 0, 0, 0, 5);
        FontRenderer3D.add(text);
        GUIText label = new GUIText();
        label.setText("Score 10");
        FontRenderer2D.add(label);
        Start.play(renderer, 320, 240, 1);
        assertEquals(base + 1, WorldController.loadedWorld.drawCalls);

        // From z = 5 a further −10 along Z leaves the text at z = −5, behind the camera, so it is
        // not drawn and the count falls back to the baseline.
        Matrix.translateM(text.modelMatrix, 0, 0, 0, -10);
        Start.play(renderer, 320, 240, 1);
        assertEquals(base, WorldController.loadedWorld.drawCalls);
        // The 3D text registry is static across tests, so the text is taken out again.
        FontRenderer3D.remove(text);
    }
}
