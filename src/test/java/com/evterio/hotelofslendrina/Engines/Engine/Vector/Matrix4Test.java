/*
 * Checks the vector and matrix maths behind picking and rendering: triangle winding and cross
 * products through ray–triangle tests, and Matrix4 builds, products, inverses and decomposition
 * into a Transform. Each rotation is built twice, once by Matrix4 and once by the float[] rotate
 * of MatrixUtils, and the two must agree within EPS. Vectors are compared component by component
 * through assertVector, so a failure names the axis and prints the whole vector.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.Laser.Ray;
import com.evterio.hotelofslendrina.Engines.Engine.Laser.RayTriangleIntersection;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Matrix4Test {
    /**
     * Absolute tolerance shared by every float comparison here, single components and whole
     * 16-element matrices alike.
     */
    private static final float EPS = 1e-4f;

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals("x of " + v, x, v.getX(), EPS);
        assertEquals("y of " + v, y, v.getY(), EPS);
        assertEquals("z of " + v, z, v.getZ(), EPS);
    }

    @Test
    public void crossProductMakesCounterClockwiseTrianglesFaceTheViewer() {
        RayTriangleIntersection test = new RayTriangleIntersection(new Vector3(), new Vector3(), new Vector3(), new Vector3(), new Vector3());
        Vector3 a = new Vector3(0, 0, 0), b = new Vector3(1, 0, 0), c = new Vector3(0, 1, 0);
        Vector3 tuv = new Vector3();

        // Seen from +Z the triangle runs counter-clockwise, so it faces a ray coming down from +Z.
        assertTrue(test.intersectTriangleBackfaceCulling(new Ray(new Vector3(0.2f, 0.3f, 5), new Vector3(0, 0, -1), 10), a, b, c, tuv));
        // tuv receives the distance and then the two barycentric weights: the ray travels 5 from z
        // = 5 to the plane z = 0, and the hit point (0.2, 0.3) equals a + 0.2·(b − a) + 0.3·(c −
        // a).
        assertVector(5, 0.2f, 0.3f, tuv);
        // The same point approached from −Z meets the back face, which the culling variant rejects
        // and the plain variant below accepts.
        assertFalse(test.intersectTriangleBackfaceCulling(new Ray(new Vector3(0.2f, 0.3f, -5), new Vector3(0, 0, 1), 10), a, b, c, tuv));
        assertTrue(test.intersectTriangle(new Ray(new Vector3(0.2f, 0.3f, -5), new Vector3(0, 0, 1), 10), a, b, c, tuv));
        // At (0.8, 0.3) the weights sum to 1.1, past the triangle's hypotenuse, so even the
        // two-sided test misses.
        assertFalse(test.intersectTriangle(new Ray(new Vector3(0.8f, 0.3f, -5), new Vector3(0, 0, 1), 10), a, b, c, tuv));

        // (1,0,0) × (0,1,0) = (0,0,1) and swapping the operands flips the sign; the triangle
        // normal is the edge cross product without normalising, (2,0,0) × (0,1,0) = (0,0,2).
        assertVector(0, 0, 1, b.cross(c));
        assertVector(0, 0, -1, c.cross(b));
        assertVector(0, 0, 2, Vector3.triangleNormal(a, new Vector3(2, 0, 0), new Vector3(0, 1, 0), new Vector3()));
    }

    @Test
    public void matrixInverseUndoesItAndATransformReadsItsPartsBack() {
        // The cases include a non-unit axis, exactly 180° and past 180°, where reading the
        // rotation back from a matrix has to settle the quaternion's sign.
        Quaternion[] rotations = {
                Quaternion.createFromAxisAngle(1, 2, 3, 30, null),
                Quaternion.createFromAxisAngle(1, 3, 0, 170, null),
                Quaternion.createFromAxisAngle(0, 0, 1, 180, null),
                Quaternion.createFromAxisAngle(1, 0, 0, 200, null)};
        float[] product = new float[16], rotated = new float[16];
        for (Quaternion r : rotations) {
            // The skybox's float[] path builds the same rotation as Matrix4.
            Matrix4 m = new Matrix4();
            m.setTransform(r);
            m.fillColumnMajorFloatArray(product);
            System.arraycopy(Matrix4.getIdentityMatrix(), 0, rotated, 0, 16);
            MatrixUtils.rotate(rotated, r);
            assertArrayEquals(product, rotated, EPS);

            m.setTransform(new Vector3(4, -5, 6), r, new Vector3(2, 3, 0.5f));
            // Inverse times original must give identity for combined translation, rotation and
            // non-uniform scale; clone keeps m intact for the Transform check below.
            m.clone().invertLocal().mult(m, null).fillColumnMajorFloatArray(product);
            assertArrayEquals(Matrix4.getIdentityMatrix(), product, EPS);

            Transform t = new Transform();
            t.set(m);
            assertVector(4, -5, 6, t.getPosition());
            assertVector(2, 3, 0.5f, t.getScale());
            // q and −q are the same rotation, so the read-back quaternion only has to match up to
            // sign, which |dot| = 1 allows.
            assertEquals("rotation " + t.getRotation() + " for " + r, 1, Math.abs(t.getRotation().dot(r)), EPS);
        }

        // Products apply the right operand first: translate after a quarter turn about Z.
        Matrix4 move = new Matrix4(), turn = new Matrix4();
        move.setTransform(new Vector3(10, 0, 0), new Quaternion());
        turn.setTransform(Quaternion.createFromAxisAngle(0, 0, 1, 90, null));
        // turn sends (1,0,0) to (0,1,0), then move adds 10 on X, giving (10,1,0); multNormal drops
        // the translation and leaves (0,1,0).
        assertVector(10, 1, 0, move.mult(turn, null).mult(new Vector3(1, 0, 0), null));
        assertVector(0, 1, 0, move.mult(turn, null).multNormal(new Vector3(1, 0, 0), null));

        // A singular matrix is left as it was.
        Matrix4 flat = new Matrix4();
        // Scale (1, 0, 1) flattens the Y axis, so the determinant is 0 and no inverse exists.
        flat.setTransform(1, 2, 3, 1, 0, 1, new Quaternion());
        flat.invertLocal();
        // The unchanged translation and zero Y scale show invertLocal did not overwrite the
        // matrix.
        assertVector(1, 2, 3, flat.toTranslationVector(new Vector3()));
        assertEquals(0, flat.toScaleY(), 0);
    }
}
