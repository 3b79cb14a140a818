/*
 * Test script that records how often, and on which thread, the player calls it. Both hooks first
 * require the engine thread. The position is derived from the update count alone, so the motion
 * follows frames and not elapsed time.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;

/**
 * A game script as a compiled game ships one: over ten frames it slides its object from x = 0 to
 * x = 10 on an ease-in-out curve and lifts it on a sine arch, keeping its z; it logs its start and
 * each position.
 */
public class MoveScript extends Component {
    public static int made;
    public int starts, updates;
    public java.lang.Thread startThread;

    public MoveScript() {
        made++;
    }

    @Override
    public void start() {
        Thread.requestEngineThread();
        startThread = Thread.currentThread();
        starts++;
        Console.log("MoveScript started");
    }

    @Override
    public void update() {
        Thread.requestEngineThread();
        updates++;
        Transform transform = getEngineComponent().gameObject.getTransform();
        // Dividing by 10 makes t reach 1 at the tenth update, and min holds it there.
        float t = java.lang.Math.min(updates / 10f, 1f);
        Vector3 position = new Vector3(Easings.easeInOutQuad(t) * 10, (float) Math.sin(Math.PI * t), transform.getPosition().getZ());
        transform.setPosition(position.instance);
        Console.log(position);
    }
}
