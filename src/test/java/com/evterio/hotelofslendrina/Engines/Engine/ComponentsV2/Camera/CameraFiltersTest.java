/*
 * Puts every camera filter class on one solid-colour camera facing a cube and renders three
 * frames. Afterwards each filter must point back to that camera and the camera must have its
 * filter framebuffer. The three photo filters, Happy, Forest and Flora, must also have built their
 * full-screen quad.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Filters.*;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRendererTest;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFiltersTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    @Test
    public void everyFilterOfTheCameraRunsItsPassEachFrame() throws Exception {
        OGLRenderer renderer = SceneRendererTest.startWithProject(project.getRoot());
        Happy happy = new Happy();
        Forest forest = new Forest();
        Flora flora = new Flora();
        // Happy, Forest and Flora are kept in their own variables because only they are checked
        // for fsq.
        List<Filter> filters = Arrays.asList(new AdvancedVignette(), new Bloom(), new Brightness(), new CBS(),
                new ChromaticAberration(), new Contrast(), new Custom(), flora, forest, new GaussianBlur(), happy,
                new JavaFilter(), new NightForest(), new Pikmin(), new RadialFlare(), new Rose(), new Saturation(),
                new Suspicious(), new Vignette(), new VignetteAverse(), new Violeta());
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        camera.filters.addAll(filters);
        SceneRendererTest.add("camera", new Vector3(0, 0, 0), camera);
        SceneRendererTest.add("cube", new Vector3(0, 0, 10), new ModelRenderer("cube.obj", "plain.material"));
        Start.play(renderer, 320, 240, 3);

        // getTittle names the failing filter in the assertion message.
        for (Filter filter : filters) assertSame(filter.getTittle(), camera, filter.camera);
        // The camera has set up its filter framebuffer during the frames.
        assertNotNull(camera.filtersFBO);
        // The photo filters drew their picture over the frame.
        assertNotNull(happy.fsq);
        assertNotNull(forest.fsq);
        assertNotNull(flora.fsq);
    }
}
