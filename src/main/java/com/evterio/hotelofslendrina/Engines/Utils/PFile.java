/*
 * Wraps a file path stored exactly as given. getAbsolutePath joins it to the loaded project's
 * location from ProjectController and creates that folder if it is absent. When the loaded project
 * name is "@compiled@", it returns the stored path unchanged and skips the folder step. toString
 * gives the stored path.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;

import java.io.File;

public class PFile
{
    private String filePath;



    public PFile()
    {
    }

    public PFile(String realPath)
    {
        this.filePath = realPath;
    }

    public PFile(String realPath, boolean editor)
    {
        this.filePath = realPath;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    public String getAbsolutePath()
    {
        Context context = Main.getContext();
        String projectName;
        if (ProjectController.getLoadedProjectName().equals("@compiled@"))
            return getFilePath();
        else
            projectName = ProjectController.getLoadedProjectLocation(context) + "/";

        // mkdir creates only the last folder level and its result is not checked; the returned
        // path is built the same way either way.
        File file = new File(projectName);
        if (!file.exists())
            file.mkdir();

        return ProjectController.getLoadedProjectLocation(context) + "/" + getFilePath();
    }

    @Override
    public String toString()
    {
        return this.getFilePath();
    }
}
