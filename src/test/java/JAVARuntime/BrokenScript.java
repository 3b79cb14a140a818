/*
 * Test script that throws from its constructor, so no instance of it can ever be made.
 */
package JAVARuntime;

/**
 * A game script whose constructor fails.
 */
public class BrokenScript extends Component {
    public BrokenScript() {
        throw new IllegalStateException("BrokenScript can't be made");
    }
}
