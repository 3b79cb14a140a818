/*
 * Because it is declared in this package, it shadows java.lang.Runnable for code in this package.
 */
package JAVARuntime;

/**
 * Work handed to the engine (Engine.runOnEngine / postOnEngine), run on the engine thread.
 */
@ClassCategory(cat = "Thread")
public interface Runnable {
    void run();
}
