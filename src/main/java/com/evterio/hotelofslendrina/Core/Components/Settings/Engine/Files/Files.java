/*
 * Lists accepted texture file extensions in one bracketed, comma-separated string.
 */
package com.evterio.hotelofslendrina.Core.Components.Settings.Engine.Files;

public class Files {
    public String textureFiles = "[.png,.jpg]";
}
