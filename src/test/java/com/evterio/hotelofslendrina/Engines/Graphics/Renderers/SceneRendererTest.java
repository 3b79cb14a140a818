/*
 * Draws a scene with a Camera and two ModelRenderer cubes and checks culling through the world's
 * rendered triangle count. startWithProject starts the player, points ProjectController's private
 * static loadedProjectLocation at a temporary folder by reflection and writes a cube mesh and a
 * material there, so the ModelRenderers can load them by file name. add puts each object into the
 * loaded world the way the program instantiates objects.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SceneRendererTest {
    @Rule
    public TemporaryFolder project = new TemporaryFolder();

    /**
     * An OBJ cube with eight corners, four texture coordinates, one normal and six quad faces;
     * drawing one cube adds 12 to the count, two triangles per face.
     */
    public static final String CUBE = "v -1 -1 -1\nv 1 -1 -1\nv 1 1 -1\nv -1 1 -1\nv -1 -1 1\nv 1 -1 1\nv 1 1 1\nv -1 1 1\n"
            + "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\n"
            + "f 1/1/1 2/2/1 3/3/1 4/4/1\nf 5/1/1 8/4/1 7/3/1 6/2/1\nf 1/1/1 5/2/1 6/3/1 2/4/1\n"
            + "f 4/1/1 3/2/1 7/3/1 8/4/1\nf 1/1/1 4/2/1 8/3/1 5/4/1\nf 2/1/1 6/2/1 7/3/1 3/4/1\n";

    /**
     * The player started and its world loaded, with the loaded project's folder pointed at a temp
     * folder holding a cube and a plain material.
     */
    public static OGLRenderer startWithProject(File folder) throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 2);
        // The field is static, so set takes null as its target; setAccessible lets the private
        // field be written.
        Field location = ProjectController.class.getDeclaredField("loadedProjectLocation");
        location.setAccessible(true);
        location.set(null, folder.getAbsolutePath());
        Files.write(new File(folder, "cube.obj").toPath(), CUBE.getBytes());
        // A minimal material naming only the Lite/Diffuse shader.
        Files.write(new File(folder, "plain.material").toPath(), "{\"shaderName\":\"Lite/Diffuse\"}".getBytes());
        return renderer;
    }

    /**
     * An object with the component, instantiated into the loaded world as the program does.
     */
    public static GameObject add(String name, Vector3 position, Component component) {
        GameObject object = new GameObject(name, new Transform(position), component);
        WorldInstantiate.instantiate(object);
        return object;
    }

    @Test
    public void cameraDrawsModelRenderersInViewAndCullsThoseBehindIt() throws Exception {
        OGLRenderer renderer = startWithProject(project.getRoot());
        Camera camera = new Camera();
        camera.backgroundType = Camera.BackgroundType.SolidColor;
        add("camera", new Vector3(0, 0, 0), camera);
        // The camera sits at the origin; front is 10 units along +z and back 10 units along -z.
        add("front", new Vector3(0, 0, 10), new ModelRenderer("cube.obj", "plain.material"));
        GameObject back = add("back", new Vector3(0, 0, -10), new ModelRenderer("cube.obj", "plain.material"));
        Start.play(renderer, 320, 240, 5);
        assertNotNull(camera.liteFBO);
        // Only front is drawn, giving one cube's 12 triangles; back is culled.
        assertEquals(12, WorldController.loadedWorld.renderedTriangles);

        // Moving back to z 20 puts it on the same side as front, so both are drawn: 2 x 12 = 24.
        back.transform.setPosition(0, 0, 20);
        Start.play(renderer, 320, 240, 3);
        assertEquals(24, WorldController.loadedWorld.renderedTriangles);
    }
}
