/*
 * Checks that a BaseConstraint component joins two rigid bodies in the Bullet world. An anchor box
 * is held in the air, a second box hangs under it, and a loose twin falls freely. The bodies come
 * from the PhysicsEngineTest helpers start, body and frames. The pivots are child objects whose
 * positions mark the joint point on each body. A test-only subclass turns the pivot vectors it is
 * handed into a Bullet point-to-point constraint. Because the unconstrained twin falls, a hanging
 * box that keeps its height can only be held by the constraint.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.PhysicsConstraint;

import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.body;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.frames;
import static com.evterio.hotelofslendrina.Engines.Physics.PhysicsEngineTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bulletphysics.dynamics.constraintsolver.Point2PointConstraint;
import com.bulletphysics.dynamics.constraintsolver.TypedConstraint;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseConstraintTest {

    /**
     * The first commit has no concrete constraint; a constraint component is a BaseConstraint
     * that builds its Bullet constraint in createConstraint. This one pins the two pivots together.
     */
    public static class PointConstraint extends BaseConstraint {
        /**
         * The name passed up is the component's name, matching the one getTittle returns.
         */
        public PointConstraint() {
            super("PointConstraint");
        }

        @Override
        public TypedConstraint createConstraint(Rigidbody rbA, Rigidbody rbB, Vector3 pAp, Vector3 pBp, Vector3 aA, Vector3 aB) {
            // A point-to-point constraint keeps pivot A, in A's body frame, at the same world
            // point as pivot B, in B's body frame. It takes no axes, so aA and aB are not passed
            // on.
            return new Point2PointConstraint(rbA.getBulletRigibody(), rbB.getBulletRigibody(), pAp.toVector3f(), pBp.toVector3f());
        }

        @Override
        public String getTittle() {
            return "PointConstraint";
        }

        @Override
        public Component.Type getType() {
            return Component.Type.JavaComponent;
        }
    }

    /**
     * Creates an empty object at (0, y, 0) and instantiates it under parent. Its position then
     * marks a pivot on the parent's body.
     */
    private static GameObject point(GameObject parent, float y) {
        GameObject point = new GameObject("Point", new Transform());
        point.transform.setPosition(0, y, 0);
        WorldInstantiate.instantiate(point, parent);
        return point;
    }

    /**
     * A box held still in the air and a box hanging from it through the constraint: the hanging
     * box stays under the held one while a loose twin falls away.
     */
    @Test
    public void constraintHoldsTwoBodiesTogether() throws Exception {
        OGLRenderer renderer = start();
        Rigidbody anchorBody = new Rigidbody();
        // With no gravity and position frozen on all three axes, the anchor stays at y = 5 and
        // carries the hanging box's weight through the constraint.
        anchorBody.useGravity = false;
        anchorBody.freeze.PX = anchorBody.freeze.PY = anchorBody.freeze.PZ = true;
        GameObject anchor = body("Anchor", anchorBody, 0, 5, 0, 1, 1, 1);
        // Worked pivots: the anchor centre 5 with a pivot at -0.6 gives 4.4, and the hanging
        // centre 3.8 with a pivot at +0.6 also gives 4.4. The pivots coincide from the start, so
        // the constraint only has to hold them together. The unit boxes leave a 0.2 gap between
        // them, from 4.5 down to 4.3.
        GameObject hanging = body("Hanging", new Rigidbody(), 0, 3.8f, 0, 1, 1, 1);
        // The same box at the same height, moved 4 along X and given no constraint, serves as the
        // control.
        GameObject loose = body("Loose", new Rigidbody(), 4, 3.8f, 0, 1, 1, 1);
        GameObject pointA = point(anchor, -0.6f);
        GameObject pointB = point(hanging, 0.6f);
        PointConstraint constraint = new PointConstraint();
        constraint.setObjectA(anchor);
        constraint.setPointA(pointA);
        constraint.setObjectB(hanging);
        constraint.setPointB(pointB);
        // The constraint is added to the anchor only after both bodies and both pivot objects are
        // in the world.
        anchor.addComponent(constraint);

        frames(renderer, 80);
        // The loose twin dropping below zero within 80 frames shows that gravity acts during the
        // run.
        assertTrue(loose.transform.getGlobalPositionY() < 0f);
        assertEquals(3.8f, hanging.transform.getGlobalPositionY(), 0.1f);
        assertEquals(0f, hanging.transform.getGlobalPositionX(), 0.05f);
        // The tight 1e-3 tolerance checks that the frozen anchor did not give way under the load.
        assertEquals(5f, anchor.transform.getGlobalPositionY(), 1e-3f);
    }
}
