/*
 * Checks that SkinningSplitter breaks a skinned mesh with more joints than GPUPlatform allows per
 * draw into parts that each fit the limit. The mesh has one triangle per joint, and every vertex
 * is weighted fully to that joint. Each vertex's X holds its triangle's index and its Y holds its
 * place in the triangle, so any output triangle can be traced to its source. The test checks that
 * parts are balanced, that each triangle appears exactly once, that joint ids are renumbered into
 * each part's bone list, and that each bone keeps its joint's matrix.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Point3;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Point3Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector2Buffer;
import com.evterio.hotelofslendrina.Engines.Native.Adapters.Vector3Buffer;
import com.evterio.hotelofslendrina.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SkinningSplitterTest {

    /**
     * A mesh of one triangle per joint, more joints than the GPU takes in one draw, is split into
     * the fewest parts whose bone sets fit; every triangle lands in one part, joints are renumbered
     * inside each part and every bone draws with its joint's matrix. Under the limit nothing is
     * split.
     */
    @Test
    public void modelOverTheJointLimitIsSplitByBones() throws Exception {
        Start.play(Start.renderer(Start.launch()), 320, 240, 1);
        int max = GPUPlatform.getMaxJointQuantity();
        // One joint more than two full parts forces a third part. For example, a limit of 60 gives
        // 121 joints.
        int joints = 2 * max + 1;

        Vector3Buffer vertices = new Vector3Buffer(joints * 3);
        Vector3Buffer jointIds = new Vector3Buffer(joints * 3);
        Vector3Buffer weights = new Vector3Buffer(joints * 3);
        Point3Buffer triangles = new Point3Buffer(joints);
        JointMatrix[] matrices = new JointMatrix[joints];
        for (int t = 0; t < joints; t++) {
            for (int v = 0; v < 3; v++) {
                // Each vertex's position is (t, v, 0): the triangle index in X and the vertex's
                // place in the triangle in Y.
                vertices.set(t * 3 + v, t, v, 0);
                // All three joint ids are t and the weight is (1,0,0), so each vertex follows only
                // joint t.
                jointIds.set(t * 3 + v, t, t, t);
                weights.set(t * 3 + v, 1, 0, 0);
            }
            triangles.set(t, t * 3, t * 3 + 1, t * 3 + 2);
            // Each matrix carries joint id t; bones are later checked against this exact array.
            matrices[t] = new JointMatrix(new float[16], t);
        }
        Vertex model = new Vertex();
        model.setVertices(vertices);
        model.setNormals(new Vector3Buffer(joints * 3));
        model.setUVs(new Vector2Buffer(joints * 3));
        model.setJoints(jointIds);
        model.setWeights(weights);
        model.setTriangles(triangles);

        SkinningSplitter splitter = new SkinningSplitter();
        // The last argument is the joint count the splitter compares with the GPU limit.
        splitter.parallelUpdate(matrices, model, joints);
        assertTrue(splitter.requireSplittedRendering());
        assertEquals(3, splitter.partsCount());

        // Parts are expected to be balanced, not filled greedily. For 121 joints, ceil(121/3) = 41
        // bones at most per part.
        int perPart = (int) Math.ceil(joints / 3f);
        Set<Integer> covered = new HashSet<>();
        Point3 triangle = new Point3();
        Vector3 point = new Vector3();
        Vector3 ids = new Vector3();
        for (int p = 0; p < splitter.partsCount(); p++) {
            Part part = splitter.partAt(p);
            assertTrue(part.boneCount() <= perPart);
            for (int b = 0; b < part.boneCount(); b++) {
                Bone bone = part.boneAtIndex(b);
                // assertSame requires the bone to hand out the joint's own matrix array, not a
                // copy.
                assertSame(matrices[bone.originalID].matrix, bone.getRenderMatrix());
            }
            Vertex vertex = part.getVertex();
            for (int t = 0; t < vertex.getTrianglesCount(); t++) {
                vertex.getTriangleAt(t, triangle);
                // The original triangle is told by its X; its joint, renumbered, must name that bone.
                int original = (int) vertex.getVerticeAt(triangle.x, point).getX();
                // Set.add returns false on a repeat, so any triangle appearing in two parts fails
                // here.
                assertTrue(covered.add(original));
                vertex.getJointsAt(triangle.y, ids);
                // The renumbered joint id is an index into this part's bone list, and that bone
                // must be the original joint.
                assertEquals(original, part.getBoneList().get((int) ids.getX()).originalID);
                // triangle.y is the triangle's second vertex, whose Y was set to 1, so the vertex
                // order inside the triangle is kept.
                assertEquals(1f, vertex.getVerticeAt(triangle.y, point).getY(), 0f);
            }
        }
        // Together with the uniqueness check above, this proves that every triangle lands in
        // exactly one part.
        assertEquals(joints, covered.size());

        // One joint under the limit fits a single draw, so no split is needed.
        splitter.parallelUpdate(matrices, model, max - 1);
        assertFalse(splitter.requireSplittedRendering());
    }
}
