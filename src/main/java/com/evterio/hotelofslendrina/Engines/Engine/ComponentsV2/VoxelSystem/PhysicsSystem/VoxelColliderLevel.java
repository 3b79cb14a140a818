/*
 * Measures how far a square footprint of side horizontalSize, centred on a position, pushes into
 * solid cells on one horizontal layer at pos.y + yoff, on each of four sides. Block lookups come
 * from the Listener. calculate clears the four results, probes the midpoint of each side, then
 * probes the four corners. A corner only fills a side that is still zero, and it picks the axis
 * with the smaller depth. The results stay in the public fields until the next calculate.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class VoxelColliderLevel {

    /**
     * Per-side depths from the last calculate: right and back are the +X and +Z sides, left and
     * front the -X and -Z sides.
     */
    public float back;
    public float front;
    public float left;
    public float right;

    /**
     * Layer offset added to y for every probe; VoxelCollider uses 0 and 1.
     */
    private int yoff = 0;
    private float horizontalSize = 0.5f;

    private final Vector3 blockLoc = new Vector3();
    private final Vector3 blockLoc2 = new Vector3();

    private VoxelColliderLevel.Listener listener;

    public VoxelColliderLevel(VoxelColliderLevel.Listener listener) {
        this.listener = listener;
    }

    public void calculate(Vector3 pos) {
        front = 0;
        back = 0;
        left = 0;
        right = 0;
        // Side probes run before the corner probes, so a corner only adds a depth for a side that
        // no direct probe found.
        calculateBackPenetration(pos);
        calculateLeftPenetration(pos);
        calculateRightPenetration(pos);
        calculateFrontPenetration(pos);
        calculateLeftFrontPenetration(pos);
        calculateFrontRightPenetration(pos);
        calculateRightBackPenetration(pos);
        calculateBackLeftPenetration(pos);
    }

    /**
     * Probes the cell under the midpoint of the right edge; the depth is how far that edge sits
     * past the cell's low X boundary. Example: x = 2.9 and horizontalSize 0.5 give edge 3.15, cell
     * 3, right 0.15. An edge exactly on 3.0 gives 0.
     */
    public void calculateRightPenetration(Vector3 pos) {
        float colSize = horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, colSize, yoff, 0);
        if (blockType > 0) {
            float maxX = (int) JAVARuntime.Math.floor(pos.getX() + colSize);
            float penetration = -(maxX - (pos.getX() + colSize));
            right += penetration;
        }
    }

    /**
     * Mirror of the right probe: the depth is the distance from the left edge up to the cell's
     * high X boundary. For example, x = 3.1 gives edge 2.85, cell 2, left = 3 - 2.85 = 0.15.
     */
    public void calculateLeftPenetration(Vector3 pos) {
        float colSize = -horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, colSize, yoff, 0);
        if (blockType > 0) {
            float maxX = (int) JAVARuntime.Math.floor(pos.getX() + colSize);
            float penetration = (maxX + 1) - (pos.getX() + colSize);
            left += penetration;
        }
    }

    /**
     * Same formula as the left probe, applied on Z at the -Z side.
     */
    public void calculateFrontPenetration(Vector3 pos) {
        float colSize = -horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, 0, yoff, colSize);
        if (blockType > 0) {
            float max = (int) JAVARuntime.Math.floor(pos.getZ() + colSize);
            float penetration = (max + 1) - (pos.getZ() + colSize);
            front += penetration;
        }
    }

    /**
     * Same formula as the right probe, applied on Z at the +Z side.
     */
    public void calculateBackPenetration(Vector3 pos) {
        float colSize = horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, 0, yoff, colSize);
        if (blockType > 0) {
            float max = (int) JAVARuntime.Math.floor(pos.getZ() + colSize);
            float penetration = -(max - (pos.getZ() + colSize));
            back += penetration;
        }
    }

    /**
     * Corner probe at (-X, -Z): a is the left depth and b the front depth. Only the smaller one is
     * applied, ties go to left, and it is applied only if that side is still zero. Example: x =
     * 3.1, z = 7.05, horizontalSize 0.5 give a = 0.15 and b = 7 - 6.8 = 0.2, so left becomes 0.15
     * if no side probe set it.
     */
    public void calculateLeftFrontPenetration(Vector3 pos) {
        float colSize = horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, -colSize, yoff, -colSize);
        if (blockType > 0) {
            float a, b;
            float maxX = (int) JAVARuntime.Math.floor(pos.getX() + -colSize);
            float penetration = (maxX + 1) - (pos.getX() + -colSize);
            a = penetration;
            float max = (int) JAVARuntime.Math.floor(pos.getZ() + -colSize);
            float penetration1 = (max + 1) - (pos.getZ() + -colSize);
            b = penetration1;
            if (a <= b) {
                if (left == 0) {
                    left += a;
                }
            } else {
                if (front == 0) {
                    front += b;
                }
            }
        }
    }

    /**
     * Corner at (+X, -Z): a is front and b is right, so ties go to front.
     */
    public void calculateFrontRightPenetration(Vector3 pos) {
        float colSize = horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, colSize, yoff, -colSize);
        if (blockType > 0) {
            float a, b;
            float max = (int) JAVARuntime.Math.floor(pos.getZ() + -colSize);
            float penetration = (max + 1) - (pos.getZ() + -colSize);
            a = penetration;
            float maxX = (int) JAVARuntime.Math.floor(pos.getX() + colSize);
            float penetration1 = -(maxX - (pos.getX() + colSize));
            b = penetration1;
            if (a <= b) {
                if (front == 0) {
                    front += a;
                }
            } else {
                if (right == 0) {
                    right += b;
                }
            }
        }
    }

    /**
     * Corner at (+X, +Z): a is right and b is back, so ties go to right.
     */
    public void calculateRightBackPenetration(Vector3 pos) {
        float colSize = horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, colSize, yoff, colSize);
        if (blockType > 0) {
            float a, b;
            float maxX = (int) JAVARuntime.Math.floor(pos.getX() + colSize);
            float penetration = -(maxX - (pos.getX() + colSize));
            a = penetration;
            float max = (int) JAVARuntime.Math.floor(pos.getZ() + colSize);
            float penetration1 = -(max - (pos.getZ() + colSize));
            b = penetration1;
            if (a <= b) {
                if (right == 0) {
                    right += a;
                }
            } else {
                if (back == 0) {
                    back += b;
                }
            }
        }
    }

    /**
     * Corner at (-X, +Z): a is back and b is left, so ties go to back.
     */
    public void calculateBackLeftPenetration(Vector3 pos) {
        float colSize = horizontalSize / 2;
        int blockType = getDisplacedBlock(pos, -colSize, yoff, colSize);
        if (blockType > 0) {
            float a, b;
            float max = (int) JAVARuntime.Math.floor(pos.getZ() + colSize);
            float penetration = -(max - (pos.getZ() + colSize));
            a = penetration;
            float maxX = (int) JAVARuntime.Math.floor(pos.getX() + -colSize);
            float penetration1 = (maxX + 1) - (pos.getX() + -colSize);
            b = penetration1;
            if (a <= b) {
                if (back == 0) {
                    back += a;
                }
            } else {
                if (left == 0) {
                    left += b;
                }
            }
        }
    }


    /**
     * Block type at the displaced position as reported by the listener; every probe treats any
     * value above 0 as a hit.
     */
    private int getDisplacedBlock(Vector3 vec, float xd, float yd, float zd) {
        return listener.getDisplacedBlock(vec, xd, yd, zd);
    }

    private Vector3 calculateDisplaceCoordinate(Vector3 vec, float xd, float yd, float zd, Vector3 out) {
        return listener.calculateDisplaceCoordinate(vec, xd, yd, zd, out);
    }

    public int getYoff() {
        return yoff;
    }

    public void setYoff(int yoff) {
        this.yoff = yoff;
    }

    public float getHorizontalSize() {
        return horizontalSize;
    }

    public void setHorizontalSize(float horizontalSize) {
        this.horizontalSize = horizontalSize;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Supplied by the owner to look up block types; VoxelCollider answers through its chunk cache.
     */
    public interface Listener {

        int getDisplacedBlock(Vector3 vec, float xd, float yd, float zd);

        Vector3 calculateDisplaceCoordinate(Vector3 vec, float xd, float yd, float zd, Vector3 out);
    }
}
