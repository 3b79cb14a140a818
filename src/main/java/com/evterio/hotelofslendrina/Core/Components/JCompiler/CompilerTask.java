/*
 * Loops over the given Java file paths on a background thread, publishing a percentage before each
 * one. It returns an empty result string, and its progress and completion handlers have empty
 * bodies.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import android.os.AsyncTask;

public class CompilerTask extends AsyncTask<String, Integer, String>
{
    @Override
    protected String doInBackground(String... javaFiles)
    {
        int count = javaFiles.length;
        String compileResult = "";
        for (int i = 0; i < count; i++)
        {
            String javaFile = javaFiles[i];

            // Gives the percentage before file i: with 4 files it reports 0, 25, 50 and 75, never
            // 100.
            publishProgress((int) (((i / (float) count) * 100)));
        }
        return compileResult;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }
    protected void onPostExecute(Long result) {
    }
}
