/*
 * Lists the three precision levels an output can carry, from low to high.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.CodeBlock;

public enum Precision {
    Lowp,
    Mediump,
    Highp
}
