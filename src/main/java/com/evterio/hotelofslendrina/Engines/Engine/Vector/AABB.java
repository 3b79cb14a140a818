/*
 * Axis-aligned bounding box that stores its maximum corner in x, y, z, its minimum corner in xn,
 * yn, zn and a center in cx, cy, cz, each set independently by the setters. The queries read these
 * fields for overlap, containment, radius and half-size tests, and calculateForMatrix builds a new
 * box from the corners mapped through a matrix. A runtime wrapper is created once on demand and
 * then reused.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

public class AABB extends Calculations implements Serializable {
    /**
     * Only these nine fields carry the Gson Expose mark; the cached runtime wrapper does not.
     */
    @Expose
    public float z = 0f, y = 0f, x = 0f, zn = 0f, yn = 0f, xn = 0f, cz = 0f, cy = 0f, cx = 0f;

    public AABB() {
    }

    public AABB(float x, float y, float z, float xn, float yn, float zn, float cx, float cy, float cz) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xn = xn;
        this.yn = yn;
        this.zn = zn;
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
    }

    /**
     * Cached wrapper, null until toJAVARuntime or setRuntime supplies one.
     */
    JAVARuntime.AABB run;

    public void setRuntime(JAVARuntime.AABB run) {
        this.run = run;
    }

    public JAVARuntime.AABB toJAVARuntime() {
        // The first call builds the wrapper from this box and stores it; later calls return that
        // same object.
        if (run == null)
            return run = new JAVARuntime.AABB(this);
        else
            return run;
    }

    /**
     * Distance from the origin to the maximum corner.
     */
    public float lengthMax() {
        float x = this.x;
        float y = this.y;
        float z = this.z;
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }

    public float lengthMin() {
        float  x = xn;
        float y = yn;
        float z = zn;
        return (float)Math.sqrt((x * x) + (y * y) + (z * z));
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public float getCz() {
        return cz;
    }

    public Vector3 getCenter() {
        return new Vector3(cx, cy, cz);
    }

    /**
     * Fills the given vector instead of allocating one and returns it, so calls can be chained.
     */
    public Vector3 getCenter(Vector3 modify) {
        modify.setX(cx);
        modify.setY(cy);
        modify.setZ(cz);
        return modify;
    }

    public Vector3 getMin() {
        return new Vector3(xn, yn, zn);
    }

    public Vector3 getMin(Vector3 modify) {
        modify.setX(xn);
        modify.setY(yn);
        modify.setZ(zn);
        return modify;
    }

    public float getMinX() {
        return xn;
    }

    public float getMinY() {
        return yn;
    }

    public float getMinZ() {
        return zn;
    }

    public Vector3 getMax() {
        return new Vector3(x, y, z);
    }

    public Vector3 getMax(Vector3 modify) {
        modify.setX(x);
        modify.setY(y);
        modify.setZ(z);
        return modify;
    }

    public float getMaxX() {
        return x;
    }

    public float getMaxY() {
        return y;
    }

    public float getMaxZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setXn(float xn) {
        this.xn = xn;
    }

    public void setYn(float yn) {
        this.yn = yn;
    }

    public void setZn(float zn) {
        this.zn = zn;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public void setCz(float cz) {
        this.cz = cz;
    }

    public Vector3 getBoundBoxSize() {
        return getBoundBoxSize(new Vector3());
    }

    public Vector3 getBoundBoxSize(Vector3 modify) {
        modify.set(getBoundBoxSizeX(), getBoundBoxSizeY(), getBoundBoxSizeZ());
        return modify;
    }

    /**
     * Half the extent on an axis, e.g. min -2 and max 4 give 3.
     */
    public float getBoundBoxSizeX() {
        return (getMaxX() - getMinX()) / 2.0f;
    }

    public float getBoundBoxSizeY() {
        return (getMaxY() - getMinY()) / 2.0f;
    }

    public float getBoundBoxSizeZ() {
        return (getMaxZ() - getMinZ()) / 2.0f;
    }

    public AABB calculateForMatrix(float[] matrix) {
        if(matrix == null) throw new NullPointerException("matrix can't be null");
        // Corners are passed as four-component points with w set to 1.
        float[] min = new float[] {xn,yn,zn,1.0f};
        float[] max = new float[] {x,y,z,1.0f};
        BoundingBox bb = new BoundingBox("",min,max,matrix);
        AABB boundingBox = new AABB();
        // After the mapping, the stored max can fall below the min on an axis, so the smaller
        // value goes to the n field; e.g. min 3 and max -1 give xn -1, x 3 and cx 1. The center is
        // the midpoint in both branches.
        if (bb.actualMax[0] >= bb.actualMin[0]) {
            boundingBox.xn = bb.actualMin[0];
            boundingBox.x = bb.actualMax[0];
            boundingBox.cx = (bb.actualMax[0] + bb.actualMin[0]) / 2.0f;
        } else {
            boundingBox.x = bb.actualMin[0];
            boundingBox.xn = bb.actualMax[0];
            boundingBox.cx = (bb.actualMin[0] + bb.actualMax[0]) / 2.0f;
        }
        if (bb.actualMax[1] >= bb.actualMin[1]) {
            boundingBox.yn = bb.actualMin[1];
            boundingBox.y = bb.actualMax[1];
            boundingBox.cy = (bb.actualMax[1] + bb.actualMin[1]) / 2.0f;
        } else {
            boundingBox.y = bb.actualMin[1];
            boundingBox.yn = bb.actualMax[1];
            boundingBox.cy = (bb.actualMin[1] + bb.actualMax[1]) / 2.0f;
        }
        if (bb.actualMax[2] >= bb.actualMin[2]) {
            boundingBox.zn = bb.actualMin[2];
            boundingBox.z = bb.actualMax[2];
            boundingBox.cz = (bb.actualMax[2] + bb.actualMin[2]) / 2.0f;
        } else {
            boundingBox.z = bb.actualMin[2];
            boundingBox.zn = bb.actualMax[2];
            boundingBox.cz = (bb.actualMin[2] + bb.actualMax[2]) / 2.0f;
        }
        return boundingBox;
    }

    /**
     * Boxes overlap only when their ranges intersect on all three axes.
     */
    public boolean overlaps(AABB other) {
        return (
                isOverlapping(getMaxX(), getMinX(), other.getMaxX(), other.getMinX()) &&
                isOverlapping(getMaxY(), getMinY(), other.getMaxY(), other.getMinY()) &&
                isOverlapping(getMaxZ(), getMinZ(), other.getMaxZ(), other.getMinZ())
        );
    }

    /**
     * Closed intervals: touching ends count, so [0,1] and [1,2] overlap.
     */
    private boolean isOverlapping(float max1, float min1, float max2, float min2) {
        return max1 >= min2 && max2 >= min1;
    }

    /**
     * Bounds are inclusive, so a point on a face is inside.
     */
    public boolean isInside(Vector3 s) {
        return
                s.getX() <= this.getMaxX() && s.getX() >= getMinX() &&
                        s.getY() <= this.getMaxY() && s.getY() >= getMinY() &&
                        s.getZ() <= this.getMaxZ() && s.getZ() >= getMinZ();
    }

    public float getRadius() {
        // Picks whichever corner lies farther from the origin and measures its distance to the
        // stored center; e.g. max (2,0,0), min (-4,0,0) and center (-1,0,0) give 2 < 4, so the min
        // corner is used and the radius is 3.
        if(lengthMax() >= lengthMin())
            return (float) Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2) + Math.pow(z - cz, 2));
        else
            return (float) Math.sqrt(Math.pow(xn - cx, 2) + Math.pow(yn - cy, 2) + Math.pow(zn - cz, 2));
    }

    @Override
    public String toString() {
        // Prints only the maximum corner.
        return "( " + x + " , " + y + " , " + z + " )";
    }

    public String toString(int correctSigns) {
        // correctSigns sets the decimal places, e.g. 2 builds "%.2f"; Locale.US keeps a dot as the
        // decimal separator.
        return "( " + String.format(Locale.US, "%." + correctSigns + "f", x) + " , " + String.format(Locale.US, "%." + correctSigns + "f", y) + " , " + String.format(Locale.US, "%." + correctSigns + "f", z) + " )";
    }

    @Override
    public AABB clone() {
        // The copy starts without the cached runtime wrapper.
        return new AABB(x, y, z, xn, yn, zn, cx, cy, cz);
    }
}
