package com.evterio.hotelofslendrina.Engines.Engine.NubsPathBezier.FromGDX;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**{@code @Null} denotes that a parameter, field or method return value can be null.
 * <p>
 * When decorating a method call parameter, this denotes the parameter can be null.
 * <p>
 * When decorating a method, this denotes the method might return null.
 * <p>
 * When decorating a field, this denotes the field might be null.
 */
@Documented
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Null {
}
