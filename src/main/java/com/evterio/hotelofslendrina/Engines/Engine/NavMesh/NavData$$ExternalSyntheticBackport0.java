/*
 * Declares an empty final class with no members in the navmesh package.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

public final class NavData$$ExternalSyntheticBackport0 {
}
