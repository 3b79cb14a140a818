/*
 * Declares an empty marker annotation, kept in class files only.
 */
package com.evterio.hotelofslendrina.Engines.Physics.Objects;

public @interface ModifiedBulletClass {
}
