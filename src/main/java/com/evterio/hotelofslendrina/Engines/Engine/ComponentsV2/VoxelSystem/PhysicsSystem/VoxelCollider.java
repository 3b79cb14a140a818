/*
 * Component that gives a voxel-world object a box with a square footprint and measures how far
 * that box sinks into solid blocks below, above and to the sides. The depths go into one shared
 * Penetrations object. While the component is enabled it keeps trying to register with the nearest
 * VoxelPhysics up the hierarchy, and it unregisters when disabled or detached. Each calculate
 * method takes a physics position and adds positionOffset to it. calculateTopPenetration needs to
 * know whether a bottom hit was found, so bottom is computed before top. All block queries floor
 * the coordinates to a cell and go through a ChunkCacher.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import JAVARuntime.GizmoObject;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class VoxelCollider extends Component {

    public static final String SERIALIZED_NAME = "VoxelCollider";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelCollider.class;

    static {
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Voxel";
            }
        });
    }

    /**
     * The Gson-exposed fields are the saved settings: footprint width on X and Z, box height, and
     * an offset added to the physics position before every probe.
     */
    @Expose
    private float horizontalSize = 0.5f;
    @Expose
    private float verticalSize = 0.5f;
    @Expose
    private Vector3 positionOffset = new Vector3();

    /**
     * Scratch state reused by every calculation: pos, box1, box2 and levelCalculator are
     * overwritten on each call, so calculations on one collider must not run at the same time.
     */
    private final Penetrations penetrations = new Penetrations();
    private final Vector3 pos = new Vector3();
    /**
     * True once a VoxelPhysics has accepted this collider; it stops the collider being added or
     * removed twice.
     */
    private boolean attached = false;

    private final ChunkCacher cacher = new ChunkCacher(6);
    private final Box box1 = new Box();
    private final Box box2 = new Box();

    /**
     * Lateral calculator whose block lookups route back to this collider's cell-flooring helpers
     * and cache.
     */
    private final VoxelColliderLevel levelCalculator = new VoxelColliderLevel(new VoxelColliderLevel.Listener() {
        @Override
        public int getDisplacedBlock(Vector3 vec, float xd, float yd, float zd) {
            return VoxelCollider.this.getDisplacedBlock(vec, xd, yd, zd);
        }

        @Override
        public Vector3 calculateDisplaceCoordinate(Vector3 vec, float xd, float yd, float zd, Vector3 out) {
            return VoxelCollider.this.calculateDisplaceCoordinate(vec, xd, yd, zd, out);
        }
    });
    private GizmoObject gizmo;
    JAVARuntime.Component run;

    public VoxelCollider() {
        super(SERIALIZED_NAME);
    }

    public VoxelCollider(float horizontalSize, float verticalSize, Vector3 positionOffset) {
        super(SERIALIZED_NAME);
        this.horizontalSize = horizontalSize;
        this.verticalSize = verticalSize;
        this.positionOffset = positionOffset;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Attachment is retried on each enabled update until some ancestor with VoxelPhysics
        // accepts the collider.
        addToPhysics();
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelDisabledUpdate(gameObject, isEditor);
        removeFromPhysics();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeFromPhysics();
    }

    private void addToPhysics() {
        if (!attached) {
            attached = PhysicsSearch.applyCollider(gameObject, this);
        }
    }

    private void removeFromPhysics() {
        if (attached) {
            // attached stays true when no VoxelPhysics was found to remove from, so removal is
            // tried again on the next call.
            attached = !PhysicsSearch.disableCollider(gameObject, this);
        }
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Component.Type.VoxelCollider;
    }

    @Override
    public Component clone() {
        VoxelCollider collider = new VoxelCollider();
        collider.horizontalSize = horizontalSize;
        collider.verticalSize = verticalSize;
        collider.positionOffset = positionOffset.clone();
        return collider;
    }


    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The runtime wrapper is created lazily and then reused until setRuntime replaces it.
        if (run == null) {
            run = new JAVARuntime.VoxelCollider(this);
        }
        return run;
    }
    public void calculateBottomPenetration(Vector3 physicsPos) {
        pos.set(physicsPos);
        pos.addLocal(positionOffset);
        // (int) truncates toward zero, so for positive y this is the next whole number above y.
        // For example, y = 3.2 gives minY 4 and a depth of 0.8, and y = 3.0 gives a depth of 1.
        float minY = (int) pos.getY() + 1;
        float bottomPenetration = minY - pos.getY();
        // Reset first, so a miss leaves zero rather than the previous result.
        penetrations.bottom = 0;
        float des = horizontalSize / 2;
        if (bottomPenetration > 0) {
            // A solid cell at the collider's own position wins at once; otherwise the eight
            // neighbouring cells on the same layer are tried.
            int blockType = getBlock(pos);
            if (blockType > 0) {
                penetrations.bottom = bottomPenetration;
                return;
            }
            // box1 is the collider's square footprint on X/Z, and box2 is a one-cell square whose
            // corner calculateBottom moves to each neighbour. The first overlapping solid
            // neighbour sets bottom and ends the search, so the order of the calls only decides
            // which cell is found first.
            box1.set(pos.getX() - des, pos.getZ() - des, des * 2f, des * 2f);
            box2.set(0, 0, 1, 1);
            des = 1;
            if (calculateBottom(bottomPenetration, des, 0)) return;
            if (calculateBottom(bottomPenetration, des, des)) return;
            if (calculateBottom(bottomPenetration, -des, des)) return;
            if (calculateBottom(bottomPenetration, -des, -des)) return;
            if (calculateBottom(bottomPenetration, -des, 0)) return;
            if (calculateBottom(bottomPenetration, des, -des)) return;
            if (calculateBottom(bottomPenetration, 0, -des)) return;
            if (calculateBottom(bottomPenetration, 0, des)) return;
        }
    }

    /**
     * Example with horizontalSize 0.5 at x = 2.9, z = 5.5: the footprint spans 2.65..3.15 by
     * 5.25..5.75, and the +X neighbour cell spans 3..4 by 5..6. They overlap, so block (3, floor
     * y, 5) is checked.
     */
    private boolean calculateBottom(float bottomPenetration, float x, float z) {
        calculateDisplaceCoordinate(pos, x, z, box2);
        if (box1.overlaps(box2)) {
            int blockType = getDisplacedBlock(pos, x, 0, z);
            if (blockType > 0) {
                penetrations.bottom = bottomPenetration;
                return true;
            }
        }
        return false;
    }

    /**
     * Probes the cell one block above the position, or two blocks when a bottom hit was found, and
     * reports how far the box top (y + verticalSize) reaches past that cell's floor. Example: y =
     * 3.2, verticalSize 1, no bottom hit. Cell y 4 is solid, so top = 4.2 - 4 = 0.2. With
     * verticalSize 0.5 the result is negative and top becomes 0.
     */
    public void calculateTopPenetration(Vector3 physicsPos, boolean hasBottomPenetration) {
        pos.set(physicsPos);
        pos.addLocal(positionOffset);
        float yDisp;
        if (!hasBottomPenetration) {
            yDisp = 1;
        } else {
            yDisp = 2;
        }
        int blockType = getDisplacedBlock(pos, 0, yDisp, 0);
        if (blockType > 0) {
            float max = (int) JAVARuntime.Math.floor(pos.getY() + yDisp);
            float penetration = -(max - (pos.getY() + verticalSize));
            if (penetration > 0) {
                penetrations.top = penetration;
                return;
            }
        }
        penetrations.top = 0;
    }

    /**
     * Runs the shared level calculator twice: first at the collider's level into the mid fields,
     * then one block higher into the top fields. Each result is copied out before the next
     * calculate call overwrites it.
     */
    public void calculateLateral(Vector3 physicsPos) {
        pos.set(physicsPos);
        pos.addLocal(positionOffset);
        levelCalculator.setYoff(0);
        levelCalculator.setHorizontalSize(horizontalSize);
        levelCalculator.calculate(pos);
        penetrations.midRight = levelCalculator.right;
        penetrations.midLeft = levelCalculator.left;
        penetrations.midFront = levelCalculator.front;
        penetrations.midBack = levelCalculator.back;
        levelCalculator.setYoff(1);
        levelCalculator.setHorizontalSize(horizontalSize);
        levelCalculator.calculate(pos);
        penetrations.topRight = levelCalculator.right;
        penetrations.topLeft = levelCalculator.left;
        penetrations.topFront = levelCalculator.front;
        penetrations.topBack = levelCalculator.back;
    }

    /**
     * Every block lookup floors the coordinates to an integer cell, so negative positions map to
     * the cell below (-0.5 goes to -1) rather than to 0.
     */
    private int getBlock(Vector3 vec) {
        return getBlock((int) JAVARuntime.Math.floor(vec.getX()),
                (int) JAVARuntime.Math.floor(vec.getY()),
                (int) JAVARuntime.Math.floor(vec.getZ()));
    }

    private int getDisplacedBlock(Vector3 vec, float xd, float yd, float zd) {
        return getBlock((int) JAVARuntime.Math.floor(vec.getX() + xd),
                (int) JAVARuntime.Math.floor(vec.getY() + yd),
                (int) JAVARuntime.Math.floor(vec.getZ() + zd));
    }

    /**
     * Reached through the level calculator's listener; it writes the floored, displaced cell
     * corner into out and returns it.
     */
    private Vector3 calculateDisplaceCoordinate(Vector3 vec, float xd, float yd, float zd, Vector3 out) {
        out.set((int) JAVARuntime.Math.floor(vec.getX() + xd),
                (int) JAVARuntime.Math.floor(vec.getY() + yd),
                (int) JAVARuntime.Math.floor(vec.getZ() + zd));
        return out;
    }

    /**
     * Moves only the Box corner; the size stays as last set, which is one cell for box2.
     */
    private void calculateDisplaceCoordinate(Vector3 vec, float xd, float zd, Box out) {
        out.x = (int) JAVARuntime.Math.floor(vec.getX() + xd);
        out.z = (int) JAVARuntime.Math.floor(vec.getZ() + zd);
    }

    private int getBlock(int x, int y, int z) {
        return cacher.getBlock(x, y, z);
    }

    @JRTExternalMethod
    public float getHorizontalSize() {
        return horizontalSize;
    }

    @JRTExternalMethod
    public void setHorizontalSize(float horizontalSize) {
        this.horizontalSize = horizontalSize;
    }

    @JRTExternalMethod
    public float getVerticalSize() {
        return verticalSize;
    }

    @JRTExternalMethod
    public void setVerticalSize(float verticalSize) {
        this.verticalSize = verticalSize;
    }

    @JRTExternalMethod
    public Vector3 getPositionOffset() {
        return positionOffset;
    }

    @JRTExternalMethod
    public void setPositionOffset(Vector3 positionOffset) {
        // Rejected because every calculate method adds the offset to the position.
        if (positionOffset == null) throw new NullPointerException("positionOffset can't be null");
        this.positionOffset = positionOffset;
    }

    /**
     * Returns the live object that the next calculation overwrites, not a snapshot.
     */
    public Penetrations getPenetrations() {
        return penetrations;
    }

    /**
     * Axis-aligned rectangle on the X/Z plane, with corner (x, z) and sizes sx and sz.
     */
    private static class Box {
        float x;
        float z;
        float sx = 1;
        float sz = 1;

        void set(float x, float z, float sx, float sz) {
            this.x = x;
            this.z = z;
            this.sx = sx;
            this.sz = sz;
        }

        /**
         * The comparisons are strict, so squares that only share an edge do not overlap: a
         * footprint ending at x = 3.0 misses the cell that starts at 3.
         */
        boolean overlaps(Box RectB) {
            return this.x < RectB.x2() && this.x2() > RectB.x && (this.z < RectB.z2() && this.z2() > RectB.z);
        }

        float x2() {
            return x + sx;
        }

        float z2() {
            return z + sz;
        }
    }


}
