package JAVARuntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.SearchListener;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JCompiler;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaMetaInfo;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.LoadedClass;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Scripts on objects of the running player, drawn frame by frame as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    private static GameObject spawn(Component script) {
        Transform transform = new Transform();
        transform.setPosition(0, 0, 4);
        GameObject object = new GameObject("Scripted", transform);
        WorldInstantiate.instantiate(object);
        object.addComponent(script.getEngineComponent());
        return object;
    }

    private static List<ShadowLog.LogItem> console(int type) {
        List<ShadowLog.LogItem> items = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Console")) if (item.type == type) items.add(item);
        return items;
    }

    /**
     * The script comes from the JCompiler as the loader hands it on, is started once on the
     * engine thread, then runs every frame and moves its object through its Transform.
     */
    @Test
    public void aScriptOnAnObjectStartsOnceThenRunsEachFrameAndMovesIt() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        JCompiler.addUserClass(new LoadedClass(new JavaMetaInfo("MoveScript.java", "", "MoveScript"), "MoveScript", MoveScript.class));
        final Component[] found = new Component[1];
        Core.jCompiler.trySearchClassHasComponent("MoveScript", new SearchListener() {
            @Override
            public void resultComponent(Component component, Class classAddress) {
                found[0] = component;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        MoveScript script = (MoveScript) found[0];
        GameObject object = spawn(script);

        Start.play(renderer, 320, 240, 1);
        for (int i = 0; i < 50 && script.updates < 5; i++) renderer.onDrawFrame(Start.gl());
        assertEquals(5, script.updates);
        assertEquals(1, script.starts);
        assertSame(Thread.currentThread(), script.startThread);
        // Halfway: the ease-in-out curve is at 0.5 and the arch at its top.
        assertEquals("( 5.0 , 1.0 , 4.0 )", object.getTransform().getPosition().toString());
        for (int i = 0; i < 20; i++) renderer.onDrawFrame(Start.gl());
        assertEquals(1, script.starts);
        assertEquals(25, script.updates);
        assertEquals(10f, object.getTransform().getPosition().getX(), 1e-4f);
        assertEquals(0f, object.getTransform().getPosition().getY(), 1e-4f);
        assertEquals(4f, object.getTransform().getPosition().getZ(), 1e-4f);

        List<ShadowLog.LogItem> logs = console(Log.INFO);
        assertEquals("MoveScript started", logs.get(0).msg);
        assertEquals("( 5.0 , 1.0 , 4.0 )", logs.get(5).msg);
        assertEquals(26, logs.size());
    }

    /**
     * A hook that throws goes to the console as an error; the script counts as started and runs
     * on in the next frames.
     */
    @Test
    public void aThrowingHookIsReportedAndTheScriptRunsOn() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        final int[] updates = new int[1];
        spawn(new Component() {
            @Override
            public void start() {
                throw new IllegalStateException("start failed");
            }

            @Override
            public void update() {
                updates[0]++;
                if (updates[0] == 1) throw new ArithmeticException("update failed");
            }
        });
        Start.play(renderer, 320, 240, 6);

        assertTrue(updates[0] >= 3);
        List<ShadowLog.LogItem> errors = console(Log.ERROR);
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).msg, errors.get(0).msg.startsWith("java.lang.IllegalStateException: start failed"));
        assertTrue(errors.get(1).msg, errors.get(1).msg.startsWith("java.lang.ArithmeticException: update failed"));
    }
}
