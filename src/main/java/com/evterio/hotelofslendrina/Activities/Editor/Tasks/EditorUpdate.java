/*
 * Single-method callback that takes a text value through setText.
 */
package com.evterio.hotelofslendrina.Activities.Editor.Tasks;

public interface EditorUpdate {

    void setText(String text);
}
