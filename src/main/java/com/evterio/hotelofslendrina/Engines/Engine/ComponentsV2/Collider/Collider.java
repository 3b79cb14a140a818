/*
 * Each update finds the master parent's active PhysicsController and its CompoundShape, reads the
 * object's ModelRenderer mesh, and turns the object's pose and settings into a key. Only when
 * compound, controller, mesh or key differ does it detach the old child shape, build a new JBullet
 * shape and add it to the compound. The attached fields record what the current shape belongs to,
 * and detach() is the one place that takes the shape out and clears them.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Collider;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.collision.shapes.ConvexHullShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.util.ObjectArrayList;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.NativeIndexedMesh;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.NativeTriangleIndexVertexArray;

import javax.vecmath.Matrix3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * Gives the body of its object's master parent a shape. The shape is placed where this object sits
 * relative to the master parent, moved by offsetPosition and turned by offsetRotation; its size is
 * the object's global scale plus scale. Box and sphere fit the bounds of the object's model (a unit
 * cube without one); ConvexModel wraps the model's vertices; Model uses its triangles as they are.
 * The shape is rebuilt whenever any of that changes, and leaves the body when the collider is
 * disabled or removed.
 */
public class Collider extends Component {
    public static String SERIALIZED_NAME = "Collider";

    static {
        // Runs once when the class loads and lists Collider under the Physics menu with its
        // serialized name.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return Collider.class;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Physics";
            }
        });
    }

    public enum Type {
        BoxCollider,
        SphereCollider,
        ConvexModel,
        Model,
    }

    /**
     * pose and buildShape treat null as BoxCollider.
     */
    @Expose public Type shape = Type.BoxCollider;
    @Expose public String modelFile;
    @Expose public Vector3 offsetPosition = new Vector3();
    @Expose public Quaternion offsetRotation = new Quaternion();
    @Expose public Vector3 scale = new Vector3();
    @Expose public boolean showColliderGizmo;

    /**
     * The runtime fields below are transient, so they are never saved with the component; they
     * describe the shape now in attachedCompound and are null while there is none.
     */
    private transient PhysicsController attachedController;
    private transient CompoundShape attachedCompound;
    private transient CollisionShape bulletShape;
    private transient float[] attachedKey;
    private transient Object attachedMesh;
    private transient Vertex collisionVertex;
    private transient NativeFloatBuffer collisionVertices;

    public Collider() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);

        // An object without a master parent acts as its own master, so its shape sits at the
        // body's origin apart from the offsets.
        GameObject master = gameObject.masterParent != null ? gameObject.masterParent : gameObject;
        PhysicsController controller = master.getObjectPhysics().getActivePhysicsController();
        CompoundShape compound = controller != null ? controller.getBulletShape() : null;
        // If there is no controller or no compound shape, any shape still held is taken out and
        // nothing is built.
        if (compound == null) {
            detach();
            return;
        }

        Vertex mesh = findMesh(gameObject);
        com.bulletphysics.linearmath.Transform pose = new com.bulletphysics.linearmath.Transform();
        Vector3f size = new Vector3f();
        float[] key = pose(gameObject, master, pose, size);
        // Identity checks on compound, controller and mesh catch a new body or a swapped model;
        // the key catches movement and setting changes.
        if (compound == attachedCompound && controller == attachedController && mesh == attachedMesh && sameKey(key, attachedKey)) {
            return;
        }

        // The old shape leaves before the new one is built. A build that returns null therefore
        // leaves the compound without this collider and attachedKey null, and the next update
        // tries again.
        detach();
        CollisionShape newShape = buildShape(mesh, pose, size);
        if (newShape == null) return;
        newShape.setUserPointer(this);

        com.bulletphysics.linearmath.Transform childTransform = new com.bulletphysics.linearmath.Transform();
        if (shape == Type.Model) {
            // The triangles are already in the master parent's space.
            childTransform.setIdentity();
        } else {
            // buildShape may already have moved pose.origin to the model's bounds centre, so this
            // copy must come after it.
            childTransform.set(pose);
        }
        compound.addChildShape(childTransform, newShape);

        bulletShape = newShape;
        attachedCompound = compound;
        attachedController = controller;
        attachedKey = key;
        attachedMesh = mesh;
        // Called after adding as well as in detach(), so the controller hears of every change this
        // collider makes to its compound.
        controller.onDeletedCollider();
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        detach();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detach();
    }

    private void detach() {
        // Guarded, so for a collider that never attached or was already detached only the fields
        // are cleared; a second detach does nothing more.
        if (attachedCompound != null && bulletShape != null) {
            attachedCompound.removeChildShape(bulletShape);
            // The compound's bounds are recomputed after the removal so they no longer include the
            // removed child.
            attachedCompound.recalculateLocalAabb();
            if (attachedController != null) attachedController.onDeletedCollider();
        }
        attachedCompound = null;
        attachedController = null;
        attachedKey = null;
        attachedMesh = null;
        bulletShape = null;
        collisionVertex = null;
        collisionVertices = null;
    }

    private static Vertex findMesh(GameObject gameObject) {
        Component component = gameObject.findComponent(Component.Type.ModelRenderer);
        if (component instanceof ModelRenderer) {
            Vertex vertex = ((ModelRenderer) component).getVertex();
            // A renderer without vertices counts as no mesh. Box and sphere then fall back to the
            // unit cube, and the two model shapes build nothing.
            if (vertex != null && vertex.getVertices() != null && vertex.getVerticesCount() > 0) return vertex;
        }
        return null;
    }

    /**
     * Works out the shape's place in the master parent's space and its size, and returns them
     * with the settings as a key that changes whenever the shape must be rebuilt.
     */
    private float[] pose(GameObject gameObject, GameObject master, com.bulletphysics.linearmath.Transform out, Vector3f size) {
        Vector3f position = new Vector3f();
        Quat4f rotation = new Quat4f(0f, 0f, 0f, 1f);
        // For a child object the global pose is brought into the master's frame. The offset from
        // the master is rotated by the master's inverse rotation, and the rotation becomes
        // inverse(master) times the object's global rotation.
        if (gameObject != master) {
            Quat4f masterInverse = master.transform.getGlobalRotation().toQuat4f(new Quat4f());
            masterInverse.inverse();
            position.set(gameObject.transform.getGlobalPosition().toVector3f());
            position.sub(master.transform.getGlobalPosition().toVector3f());
            rotate(masterInverse, position);
            rotation.mul(masterInverse, gameObject.transform.getGlobalRotation().toQuat4f(new Quat4f()));
        }
        // offsetPosition is rotated by the relative rotation before offsetRotation is applied, so
        // it is measured along the object's own axes. For an object turned 90 degrees about y, an
        // offset of (1,0,0) moves the shape along the master's negative z.
        if (offsetPosition != null) {
            Vector3f offset = offsetPosition.toVector3f();
            rotate(rotation, offset);
            position.add(offset);
        }
        if (offsetRotation != null) {
            rotation.mul(offsetRotation.toQuat4f(new Quat4f()));
        }
        // Normalizing removes drift from the chained products before the rotation goes into the
        // transform and the key.
        rotation.normalize();

        Vector3 globalScale = gameObject.transform.getGlobalScale();
        size.set(globalScale.getX(), globalScale.getY(), globalScale.getZ());
        if (scale != null) size.add(scale.toVector3f());
        // absolute() makes mirrored scales positive: a global scale of (1,-2,1) with scale (0,0,0)
        // gives size (1,2,1).
        size.absolute();

        out.setIdentity();
        out.origin.set(position);
        out.setRotation(rotation);

        Type type = shape != null ? shape : Type.BoxCollider;
        // The shape's ordinal is part of the key, so switching type always rebuilds; mesh changes
        // are caught by identity instead, and modelFile and showColliderGizmo are not in the key.
        return new float[]{position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, rotation.w, size.x, size.y, size.z, type.ordinal()};
    }

    /**
     * Keys match within a small tolerance, so the rounding of a moving hierarchy does not rebuild
     * the shape.
     */
    private static boolean sameKey(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            // Each of the eleven entries may differ by up to 1e-4. A position moving from 1.00000
            // to 1.00005 keeps the shape; one moving to 1.0002 rebuilds it.
            if (Math.abs(a[i] - b[i]) > 1e-4f) return false;
        }
        return true;
    }

    private static void rotate(Quat4f rotation, Vector3f vector) {
        Matrix3f matrix = new Matrix3f();
        matrix.set(rotation);
        matrix.transform(vector);
    }

    private CollisionShape buildShape(Vertex mesh, com.bulletphysics.linearmath.Transform pose, Vector3f size) {
        Type type = shape != null ? shape : Type.BoxCollider;
        // Without a mesh the bounds are the unit cube from -0.5 to 0.5, which size then scales.
        Vector3f min = new Vector3f(-0.5f, -0.5f, -0.5f);
        Vector3f max = new Vector3f(0.5f, 0.5f, 0.5f);
        Vector3 corner = new Vector3();
        if (mesh != null) {
            min.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            max.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            for (int i = 0; i < mesh.getVerticesCount(); i++) {
                mesh.getVerticeAt(i, corner);
                min.set(Math.min(min.x, corner.getX()), Math.min(min.y, corner.getY()), Math.min(min.z, corner.getZ()));
                max.set(Math.max(max.x, corner.getX()), Math.max(max.y, corner.getY()), Math.max(max.z, corner.getZ()));
            }
        }

        switch (type) {
            case SphereCollider:
            case BoxCollider: {
                // Half extents and centre are the model's bounds scaled by size: bounds from
                // (-1,0,-1) to (1,2,1) with size (2,1,1) give half (2,1,1) and centre (0,1,0).
                Vector3f half = new Vector3f((max.x - min.x) * 0.5f * size.x, (max.y - min.y) * 0.5f * size.y, (max.z - min.z) * 0.5f * size.z);
                // A model not centered on its origin moves the shape with it.
                Vector3f center = new Vector3f((max.x + min.x) * 0.5f * size.x, (max.y + min.y) * 0.5f * size.y, (max.z + min.z) * 0.5f * size.z);
                // The centre is turned by the shape's rotation and added to pose, which update
                // then copies into the child transform.
                pose.basis.transform(center);
                pose.origin.add(center);
                if (type == Type.SphereCollider) {
                    // The sphere takes the largest half extent, 2 in the example above, and never
                    // less than 0.001.
                    return new SphereShape(Math.max(0.001f, Math.max(half.x, Math.max(half.y, half.z))));
                }
                // Each box half extent is kept at 0.001 or more, so a flat model such as a plane
                // still gives a box with some thickness.
                half.set(Math.max(0.001f, half.x), Math.max(0.001f, half.y), Math.max(0.001f, half.z));
                return new BoxShape(half);
            }
            case ConvexModel: {
                // Without a mesh no hull is built, and the collider stays unattached.
                if (mesh == null) return null;
                ObjectArrayList<Vector3f> points = new ObjectArrayList<>();
                for (int i = 0; i < mesh.getVerticesCount(); i++) {
                    mesh.getVerticeAt(i, corner);
                    // Hull points are only scaled; the child transform supplies their placement
                    // and rotation.
                    points.add(new Vector3f(corner.getX() * size.x, corner.getY() * size.y, corner.getZ() * size.z));
                }
                return new ConvexHullShape(points);
            }
            case Model: {
                if (mesh == null || mesh.getTriangles() == null || mesh.getTrianglesCount() == 0) return null;
                NativeFloatBuffer vertices = new NativeFloatBuffer(mesh.getVerticesCount() * 3);
                vertices.position(0);
                Vector3f point = new Vector3f();
                for (int i = 0; i < mesh.getVerticesCount(); i++) {
                    mesh.getVerticeAt(i, corner);
                    point.set(corner.getX() * size.x, corner.getY() * size.y, corner.getZ() * size.z);
                    // Unlike the other shapes, this one has the pose baked into every vertex,
                    // which is why update adds it with an identity child transform.
                    pose.transform(point);
                    vertices.put(point.x, point.y, point.z);
                }
                NativeIndexedMesh indexedMesh = new NativeIndexedMesh();
                indexedMesh.vertexBase = vertices;
                indexedMesh.vertexStride = 3;
                indexedMesh.numVertices = mesh.getVerticesCount();
                indexedMesh.triangleIndexBase = mesh.getTriangles();
                indexedMesh.triangleIndexStride = 3;
                indexedMesh.numTriangles = mesh.getTrianglesCount();
                NativeTriangleIndexVertexArray array = new NativeTriangleIndexVertexArray();
                array.addIndexedMesh(indexedMesh);

                // Kept for the getters below until detach() clears them.
                collisionVertex = mesh;
                collisionVertices = vertices;
                // The two JBullet flags ask for quantized AABB compression and for the BVH to be
                // built now.
                return new BvhTriangleMeshShape(array, true, true);
            }
        }
        return null;
    }

    public Type getShape() {
        return shape;
    }

    /**
     * The model a Model collider was built from; null for other shapes.
     */
    public Vertex getCollisionVertex() {
        return collisionVertex;
    }

    /**
     * The vertices of a Model collider in its master parent's space; null for other shapes.
     */
    public NativeFloatBuffer getCollisionVertices() {
        return collisionVertices;
    }

    @Override
    public String getTittle() {
        return "Collider";
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Collider;
    }

    @Override
    public Component clone() {
        // The copy gets the settings but none of the attached state, so it builds its own shape on
        // its first update; null settings become fresh defaults.
        Collider collider = new Collider();
        collider.shape = shape;
        collider.modelFile = modelFile;
        collider.offsetPosition = offsetPosition != null ? offsetPosition.clone() : new Vector3();
        collider.offsetRotation = offsetRotation != null ? offsetRotation.clone() : new Quaternion();
        collider.scale = scale != null ? scale.clone() : new Vector3();
        collider.showColliderGizmo = showColliderGizmo;
        return collider;
    }
}
