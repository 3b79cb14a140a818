/*
 * Callback given a single string, backListCut, on selection.
 */
package com.evterio.hotelofslendrina.Activities.UtilsClasses;

public interface ShadersCallBack {

    void onSelected(String backListCut);
}
