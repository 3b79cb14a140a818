/*
 * Unchecked exception with no message, thrown by importObj for unusable paths.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjController;

public class InvalidFilePath extends RuntimeException {
}
