package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import java.io.Serializable;

/**
 * Base class of the bounding volumes (AABB).
 */
public class Calculations implements Serializable {
}
