/*
 * Declares an empty class with no fields or methods.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

public class DependencyRequest
{
}
