/*
 * Declares an empty public class with no fields or methods.
 */
package com.evterio.hotelofslendrina.Engines.Engine;

public class Utils {
}
