/*
 * Empty class with no members, state or behaviour.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjController;

public class LoaderController {
}
