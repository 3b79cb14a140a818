/*
 * Callback given the chosen entry's id and its text on selection.
 */
package com.evterio.hotelofslendrina.Activities.UtilsClasses;

public interface DropdownCallbacks {

    void onSelected(int id, String selectedText);
}
