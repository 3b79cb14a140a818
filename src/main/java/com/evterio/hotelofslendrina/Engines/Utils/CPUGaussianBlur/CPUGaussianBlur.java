/*
 * Blurs a value by averaging samples from a BlurListener taken at and around a point, all on the
 * CPU. The full blur overload sweeps an angle d from 0 to 2π in steps of 2π/directions. At each
 * angle it walks a scale i from 1/quality up to 1 in steps of 1/quality. Each offset is built from
 * size, i, cos d and sin d, added to the point, and passed through correctValue. Every sample is
 * summed with the centre sample and the total is divided by the tap count.
 */
package com.evterio.hotelofslendrina.Engines.Utils.CPUGaussianBlur;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class CPUGaussianBlur {

    private static final float PI_2 = 6.283185f;
    private static final ThreadLocal<Vector2> tmp1TL = new ThreadLocal<Vector2>(){
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };

    public static float blur(float x, float y, BlurListener blurListener){
        return blur(x, y, 16, 8, 2, true, blurListener);
    }

    public static float blur(float x, float y, float size, BlurListener blurListener){
        return blur(x, y, 16, 8, size, true, blurListener);
    }

    public static float blur(float x, float y, float directions, float quality, float size, boolean clampToEdge, BlurListener blurListener){

        // all starts at 1 because the centre sample is already in intensity. With the defaults,
        // quality 8 gives scales 0.125 through 1, about 16×8 ring taps plus the centre.
        float directionsDiv = PI_2/directions, qualityDiv = 1f/quality, intensity = blurListener.getValue(x, y), all = 1f;
        // The per-thread vector is fully reset on every iteration, so a call allocates no vectors.
        Vector2 vec = tmp1TL.get();

        for(float d = 0f; d < PI_2; d += directionsDiv){

            for(float i = qualityDiv; i <= 1f; i+= qualityDiv){

                vec.set(0, 0);
                vec.set(size);
                vec.mulLocal(i);
                vec.mulLocal(Mathf.cosRad(d), Mathf.sinRad(d));
                vec.addLocal(x, y);

                float xDec = correctValue(clampToEdge, vec.x);
                float yDec = correctValue(clampToEdge, vec.y);

                intensity += blurListener.getValue(xDec, yDec);
                all++;

            }

        }

        // The centre sample counts as one tap; with quality 0 no ring tap runs and it is returned.
        return (intensity/all);
    }

    /**
     * With clampToEdge, a coordinate is pinned to 0..1. Otherwise the integer part from
     * Mathf.integerCloserToZero is subtracted and a negative remainder is raised by 1, which wraps
     * the coordinate. For example, if that integer part of -0.25 is 0, the result is 0.75.
     */
    private static float correctValue(boolean clampToEdge, float v) {
        if(clampToEdge){
            return Mathf.clamp(0, v, 1);
        }
        int xInt;
        float xDec;
        xInt = (int) Mathf.integerCloserToZero(v);
        xDec = v - xInt;
        if(!clampToEdge && xDec < 0){
            xDec += 1;
        }
        return Mathf.clamp(0, xDec, 1);
    }

}
