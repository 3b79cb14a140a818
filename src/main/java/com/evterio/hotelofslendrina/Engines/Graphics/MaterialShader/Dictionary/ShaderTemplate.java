/*
 * A runtime-retained marker annotation with no members, readable through reflection while the
 * program runs.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface ShaderTemplate {}
