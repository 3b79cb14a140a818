/*
 * Holds LayerReference entries in a public, synchronized linked list that callers edit directly.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Layers;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LayerController {
    public List<LayerReference> references = Collections.synchronizedList(new LinkedList<>());
}
