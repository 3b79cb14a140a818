/*
 * Holds a public list of file path strings; the no-argument constructor starts it as an empty
 * LinkedList.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import java.util.LinkedList;
import java.util.List;

public class FilesDependency
{
    public List<String> files;

    public FilesDependency()
    {
        files = new LinkedList<>();
    }

    public FilesDependency(List<String> files)
    {
        this.files = files;
    }
}
