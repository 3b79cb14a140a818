package com.evterio.hotelofslendrina.Engines.Engine.Quaternion;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * <p>EulerAngles is storing Quaternion on Euler format. Mostly used for human visualization rotation of objects.</p>
 * <p>Is using only convert Quaternion to Euler!</p>
 */
public class EulerAngles{
    /**
     * This vector is final and is overwritten on each conversion.
     */
    public final Vector3 vector = new Vector3();
    /**
     * <p>EulerAngles is storing Quaternion on Euler format. Mostly used for human visualization rotation of objects.</p>
     * <p>Must give existing Quaternion to convert in euler angles!</p>
     * @param quat - Original Quaternion
     */
    public void generateEuler(Quaternion quat){
        // A null quaternion leaves the previous angles in place.
        if(quat!=null)
            generateEuler(quat.getW(),quat.getX(),quat.getY(), quat.getZ());
    }

    /**
     * <p>Converts the quaternion components to euler angles in degrees.</p>
     * @param w - quaternion w component
     * @param x - quaternion x component
     * @param y - quaternion y component
     * @param z - quaternion z component
     */
    public void generateEuler(float w, float x, float y, float z){
        // roll (x-axis rotation)
        double sinr = +2.0f * (w * x + y * z);
        // These formulas assume a unit quaternion. The identity (w=1, x=y=z=0) gives 0, 0, 0.
        double cosr = +1.0f - 2.0f * (x * x + y * y);
        double roll = Math.atan2(sinr, cosr);

        // pitch (y-axis rotation)
        double sinp = +2.0f * (w * y - z * x);
        double pitch;
        // Rounding can push sinp past ±1, where asin would return NaN, so the pitch is clamped to
        // ±90 degrees.
        if (Math.abs(sinp) >= 1)
            pitch = Math.copySign(Math.PI / 2, sinp); // use 90 degrees if out of range
        else
            pitch = Math.asin(sinp);

        // yaw (z-axis rotation)
        double siny = +2.0f * (w * z + x * y);
        double cosy = 1.0f - 2.0f * (y * y + z * z);
        double yaw = Math.atan2(siny, cosy);

        // The results are in degrees, with X as roll, Y as pitch and Z as yaw.
        vector.setX((float) Math.toDegrees(roll));
        vector.setY((float) Math.toDegrees(pitch));
        vector.setZ((float) Math.toDegrees(yaw));

    }

    @Override
    public String toString() {
        return vector.toString();
    }
    public String toString(int diff) {
        return vector.toString(diff);
    }
}
