/*
 * Builds the view and orthographic matrices used to draw UI into a rectangle, using
 * android.opengl.Matrix. The camera sits at z 9999 and looks toward negative z. The ortho near and
 * far planes of 1 and 19998 keep geometry around z 0 inside the volume.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils;

import android.opengl.Matrix;

import com.evterio.hotelofslendrina.Engines.Engine.Screen;

public class SUIMatrixUtil
{
    public static void calculateViewMatrixForScreenRect(float[] viewMatrix, int x, int y, int w, int h, float maxRD)
    {
        //Do something with min, mid or max rendering depths?

        final float Z = 9999;
        // Moves the rect's y to a bottom-left origin. For a screen height of 1000 with y 100 and h
        // 200, pth is 300 and deslocY is 700, so the camera sits at (-x, -700).
        float pth = h + y;
        float deslocY = Screen.getHeight() - pth;

        float cpx = -x;
        float cpy = -deslocY;
        float cpz = Z;

        float lex = -x;
        float ley = -deslocY;
        float lez = Z - 1;

        float upx = 0;
        float upy = 1;
        float upz = 0;

        Matrix.setLookAtM(viewMatrix, 0, cpx, cpy, cpz, lex, ley, lez, upx, upy, upz);
    }

    /**
     * Same camera as the screen version, but placed at (x, y) with no flip or negation.
     */
    public static void calculateViewMatrixForSquareRect(float[] viewMatrix, int x, int y, int w, int h, float maxRD)
    {
        //Do something with min, mid or max rendering depths?

        final float Z = 9999;

        float cpx = x;
        float cpy = y;
        float cpz = Z;

        float lex = x;
        float ley = y;
        float lez = Z - 1;

        float upx = 0;
        float upy = 1;
        float upz = 0;

        Matrix.setLookAtM(viewMatrix, 0, cpx, cpy, cpz, lex, ley, lez, upx, upy, upz);
    }

    /**
     * The projection spans 0..w and 0..h, so one unit is one pixel. A zero width or height leaves
     * the matrix unchanged.
     */
    public static void calculateOrthoMatrixForRect(float[] orthoMatrix, int w, int h, float maxRD)
    {
        //Do something with min, mid or max rendering depths?

        if (w == 0 || h == 0) return ;

        final float Z = 9999;

        // With the camera at 9999, near 1 and far 19998 cover world z from 9998 down to -9999.
        float n = 1;
        float f = Z * 2;

        Matrix.orthoM(orthoMatrix, 0, 0, w, 0, h, n, f);
    }
}
