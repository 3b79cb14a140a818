/*
 * Unit of work that MaterialBakeQueue removes from its list and runs through execute.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

public interface BakeQueue {
    void execute();
}
