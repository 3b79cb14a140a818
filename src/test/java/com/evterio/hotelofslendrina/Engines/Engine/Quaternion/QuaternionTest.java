/*
 * Checks Quaternion rotation math through Transform. The first test places a parented transform in
 * a running world and checks the child's global position and axes. The second checks Euler angles,
 * local rotate, blend, look-to and the refusal of a zero quaternion on a lone Transform. The world
 * test draws frames after each change so the global values are recomputed from the parent.
 * assertVector compares components within EPS, and turn applies a transform's rotation to a
 * vector.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Quaternion;

import static org.junit.Assert.assertEquals;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuaternionTest {
    /**
     * This is the tolerance for every component compared by assertVector.
     */
    private static final float EPS = 1e-4f;

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals("x of " + v, x, v.getX(), EPS);
        assertEquals("y of " + v, y, v.getY(), EPS);
        assertEquals("z of " + v, z, v.getZ(), EPS);
    }

    /**
     * Builds a rotation from an axis and an angle in degrees.
     */
    private static Quaternion axisAngle(float x, float y, float z, float degrees) {
        return Quaternion.createFromAxisAngle(x, y, z, degrees, null);
    }

    @Test
    public void parentRotationTurnsAChildInTheLoadedWorld() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 1280, 720, 3);

        // The parent sits at x 10, is turned 90° about +Y and is scaled by 2. The child sits one
        // unit along local +Z and is turned 90° about +X.
        GameObject parent = new GameObject("parent", new Transform(new Vector3(10, 0, 0), axisAngle(0, 1, 0, 90), new Vector3(2)));
        GameObject child = new GameObject("child", new Transform(new Vector3(0, 0, 1), axisAngle(1, 0, 0, 90)));
        WorldInstantiate.instantiate(parent);
        WorldInstantiate.instantiate(child, parent);
        // Three frames let the world compute the child's global transform from its parent.
        for (int i = 0; i < 3; i++) renderer.onDrawFrame(Start.gl());

        // +90° about Y takes local +Z to world +X, scaled by the parent's 2.
        assertVector(12, 0, 0, child.transform.getGlobalPosition());
        // The child's own turn acts first: +Y goes to +Z under X, then to +X under the parent's Y.
        assertVector(1, 0, 0, child.transform.up());
        // +Z goes to -Y under the child's X turn, and the parent's Y turn leaves -Y where it is.
        assertVector(0, -1, 0, child.transform.forward());
        // The local point (0, 0, 1) lies along the child's forward, -Y, and the parent's scale
        // doubles that. From (12, 0, 0) it lands at (12, -2, 0).
        assertVector(12, -2, 0, child.transform.transformPoint(new Vector3(0, 0, 1)));
        // inverseTransformPoint must undo transformPoint exactly.
        assertVector(0, 0, 1, child.transform.inverseTransformPoint(new Vector3(12, -2, 0)));

        // Looking at a world point from under the turned, scaled parent.
        child.transform.lookTo(new Vector3(15, 4, 0));
        for (int i = 0; i < 2; i++) renderer.onDrawFrame(Start.gl());
        assertVector(0.6f, 0.8f, 0, child.transform.forward());
        // Looking only turns the child, so its global position stays where the parent put it.
        assertVector(12, 0, 0, child.transform.getGlobalPosition());
    }

    private static Vector3 turn(Transform t, float x, float y, float z) {
        return t.getRotation().rotateVector(new Vector3(x, y, z), null);
    }

    @Test
    public void rotationsComposeInTheOrderTheTransformDocuments() {
        Transform t = new Transform();
        // The Euler angles set here must read back unchanged.
        t.setRotationEuler(30, 40, 50);
        assertEquals(30, t.getRotationEulerX(), 1e-3f);
        assertEquals(40, t.getRotationEulerY(), 1e-3f);
        assertEquals(50, t.getRotationEulerZ(), 1e-3f);
        // Z * Y * X: the X turn acts first, so +X stays put under X and then goes to +Y under Z.
        t.setRotationEuler(90, 0, 90);
        assertVector(0, 1, 0, turn(t, 1, 0, 0));

        // Local rotate turns about X, then about the already turned Y.
        t.setRotationIdentity();
        t.rotate(90, 90, 0);
        assertVector(0, 0, 1, turn(t, 0, 1, 0));

        // Halfway to a quarter turn about Y is 45 degrees, also when the target is given negated.
        float h = (float) Math.sqrt(0.5);
        t.setRotationIdentity();
        // A quaternion and its negation are the same rotation, so the blend must take the short
        // way. Half of the 90° target is 45°, which turns +Z to (h, 0, h).
        t.localBlendRotation(new Quaternion(-h, 0, -h, 0), 0.5f);
        assertVector(h, 0, h, turn(t, 0, 0, 1));

        // Looking turns +Z to the direction and keeps +X level; straight up keeps +X as right.
        t.localLookToRotation(new Vector3(3, 0, -3));
        // (3, 0, -3) normalises to (h, 0, -h). Keeping +X level then sends it to (-h, 0, -h),
        // which is perpendicular to that direction in the horizontal plane.
        assertVector(h, 0, -h, turn(t, 0, 0, 1));
        assertVector(-h, 0, -h, turn(t, 1, 0, 0));
        // Straight up leaves no level right axis to derive, so +X stays where it is.
        t.localLookToRotation(new Vector3(0, 5, 0));
        assertVector(0, 1, 0, turn(t, 0, 0, 1));
        assertVector(1, 0, 0, turn(t, 1, 0, 0));

        // A zero quaternion is refused and the rotation is kept.
        try {
            // A zero quaternion has no direction and cannot be normalised into a rotation, so
            // setRotation must throw.
            t.setRotation(0, 0, 0, 0);
            throw new AssertionError("zero rotation accepted");
        } catch (RuntimeException expected) {
            // The look-up rotation from before is still in place, so +Z still maps to +Y.
            assertVector(0, 1, 0, turn(t, 0, 0, 1));
        }
    }
}
