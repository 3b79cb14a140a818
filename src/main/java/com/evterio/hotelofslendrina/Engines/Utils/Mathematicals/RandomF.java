/*
 * Produces random numbers from one shared java.util.Random, and points on or inside a sphere whose
 * angles come from Math.random instead. Each scalar helper falls back to a default, min or 0,
 * after printing the stack trace when the library throws. The sphere helpers treat a null centre
 * as the origin and write into the given or a new Vector3, which they also return.
 */
package com.evterio.hotelofslendrina.Engines.Utils.Mathematicals;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.util.Random;

public class RandomF {

    public static Random random = new Random();

    // Returns a random int between min and max inclusive
    public static int intRange(int min, int max){
        // nextInt throws when range is not positive, for max < min or when (max - min) + 1
        // overflows, e.g. min = Integer.MIN_VALUE, max = 0; both cases return min.
        int ret = min;

        try{
            int range = (max - min) + 1;
            ret = min + random.nextInt(range);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    // Returns a random float between min inclusive and max exclusive
    public static float floatRange(float min, float max){
        float ret = min;

        try{
            // With max < min the result lies in (max, min] and nothing throws.
            ret = min + (random.nextFloat() * (max - min));
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }


    // Returns a random int between 0 and max exclusive
    public static int intValue(int max){
        int ret = 0;

        try{
            // nextInt throws for max <= 0, so 0 is returned then.
            ret = random.nextInt(max);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    // Returns a random float between 0 and max
    public static float floatValue(float max){
        float ret = 0;

        try{
            ret =  (random.nextFloat() * max);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    // Returns a random int
    public static int anyInt(){
        int ret = 0;

        try{
            ret = random.nextInt();
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    // Returns a random float
    public static float anyFloat(){
        float ret = 0;

        try{
            // Never negative: the result lies in [0, Float.MAX_VALUE).
            ret = (random.nextFloat() * Float.MAX_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public static Vector3 sphereEdgePoint(float radius){
        return sphereEdgePoint(null, radius, new Vector3());
    }

    public static Vector3 sphereEdgePoint(Vector3 spherePosition, float radius){
        return sphereEdgePoint(spherePosition, radius, new Vector3());
    }

    /**
     * phi = acos(2v - 1) makes cos(phi) uniform, spreading points evenly over the surface instead
     * of bunching at the poles; v = 0.5 gives phi = pi/2, a point on the z = 0 equator.
     */
    public static Vector3 sphereEdgePoint(Vector3 spherePosition, float radius, Vector3 out){
        float u = (float) Math.random();
        float v = (float) Math.random();
        double theta = 2 * Math.PI * u;
        double phi = Math.acos(2 * v - 1);
        float x = (float) (radius * Math.sin(phi) * Math.cos(theta));
        float y = (float) (radius * Math.sin(phi) * Math.sin(theta));
        float z = (float) (radius * (Math.cos(phi)));

        // The centre replaces out's previous contents before the offset is added.
        if(spherePosition != null) out.set(spherePosition);
        else out.set(0);

        out.addLocal(x, y, z);

        return out;
    }


    public static Vector3 sphereVolumePoint(float radius){
        return sphereVolumePoint(radius, 0);
    }

    public static Vector3 sphereVolumePoint(float radius, float minimalRadius){
        return sphereVolumePoint(null, radius, minimalRadius, new Vector3());
    }

    public static Vector3 sphereVolumePoint(Vector3 spherePosition, float radius, float minimalRadius){
        return sphereVolumePoint(spherePosition, radius, minimalRadius, new Vector3());
    }

    public static Vector3 sphereVolumePoint(float radius, float minimalRadius, Vector3 out){
        return sphereVolumePoint(null, radius, minimalRadius, out);
    }

    public static Vector3 sphereVolumePoint(Vector3 spherePosition, float radius, float minimalRadius, Vector3 out){
        float u = (float) Math.random();
        float v = (float) Math.random();
        double theta = 2 * Math.PI * u;
        double phi = Math.acos(2 * v - 1);

        // Distance from the centre is uniform in [minimalRadius, radius), so a positive
        // minimalRadius leaves a hollow core.
        float ref = RandomF.floatRange(minimalRadius, radius);

        float x = (float) (ref * Math.sin(phi) * Math.cos(theta));
        float y = (float) (ref * Math.sin(phi) * Math.sin(theta));
        float z = (float) (ref * (Math.cos(phi)));

        if(spherePosition != null) out.set(spherePosition);
        else out.set(0);

        out.addLocal(x, y, z);

        return out;
    }

}
