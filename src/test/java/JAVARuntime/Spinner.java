/*
 * Test script whose public fields hold values a saved world must restore. inEditor starts true, so
 * a false value shows that start asked Editor.isEditor and got false.
 */
package JAVARuntime;

/**
 * A game script whose settings a world saves with it: it counts its starts and updates, and asks
 * at start whether it runs in the editor.
 */
public class Spinner extends Component {
    public float speed;
    public String label;
    public Vector3 axis;
    public int starts, updates;
    public boolean inEditor = true;

    @Override
    public void start() {
        starts++;
        inEditor = Editor.isEditor();
    }

    @Override
    public void update() {
        updates++;
    }
}
