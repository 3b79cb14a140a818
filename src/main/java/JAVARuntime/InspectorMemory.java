package JAVARuntime;

/**
 * Base of objects whose fields the inspector shows.
 */
@ClassCategory(cat = "Inspector")
public class InspectorMemory {
}
