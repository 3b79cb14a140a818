/*
 * A mutable record of one world-space text. All fields are public and are set directly by whoever
 * queues the text. scale starts at 1, while the other fields stay null or 0 until the caller fills
 * them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.TextRender.Lib;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.TextRender.Font;

/**
 * A text drawn in the world, as FontRenderer3D reads it: placed by modelMatrix, covering
 * globalSizeX by globalSizeY, owned by component (for the cameras' filters).
 */
public class Text3DRender {
    public String text;
    public Font font;
    public ColorINT colorINT;
    public Component component;
    public float[] modelMatrix;
    public float scale = 1f;
    public float globalSizeX, globalSizeY;
}
