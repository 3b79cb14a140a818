/*
 * Builds a folder path string from the storage folder that Folders reports, adding a trailing
 * slash and collapsing doubled slashes; the no-argument form uses Main's context.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Utils.Folders;

public class Directories
{
    public static String internal()
    {
        return internal(Main.getContext());
    }

    public static String internal(Context context)
    {
        String out = Folders.getExternalStorageFolder(context) + "/";
        if(out.contains("//"))
        {
            out = out.replace("//", "/");
        }
        return out;
    }
}
