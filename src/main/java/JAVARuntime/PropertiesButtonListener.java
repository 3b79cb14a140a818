/*
 * Callback with one method, onClicked, that a PropertiesButton stores as its listener.
 */
package JAVARuntime;

@ClassCategory(cat = "Inspector")
public interface PropertiesButtonListener {
    void onClicked();
}
