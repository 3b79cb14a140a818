/*
 * Callback told which Main.CurrentPage is now shown when the page changes.
 */
package com.evterio.hotelofslendrina.Activities.Main.Activities;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;

public interface OnPageChangeListener {
    void onChangePage(Main.CurrentPage page);
}
