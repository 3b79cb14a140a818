/*
 * Single-method callback that receives an Android Context when run.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import android.content.Context;

public interface InvokeListener
{
    void run(Context context);
}
