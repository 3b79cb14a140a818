/*
 * Tests ParticleEmitter components built from JSON, as a saved component would be. Each test draws
 * frames in a loop with a 10 ms real pause and a 20 s cap. The first checks emission,
 * straight-line motion, ageing and removal under a four-particle limit. The second measures the
 * cone's angle from particle positions.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.OGLRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Start;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParticleEmitterTest {

    /**
     * An emitter with a straight cone (no angle, no radius) and no gravity sends its particles from
     * its position along its forward axis at the start speed; they age with the frames and leave
     * once their life is over, their slots reused by new ones.
     */
    @Test
    public void emitterEmitsMovesAgesAndRemovesParticles() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        // One particle every 0.05 s, each living 0.2 s, so at most 0.2 / 0.05 = 4 are alive,
        // matching maxParticles. Speed is 4 with gravity off, and a cone of 0 angle and 0 radius
        // starts every particle at the emitter, headed straight ahead.
        ParticleEmitter emitter = (ParticleEmitter) Component.deserialize(JsonParser.parseString(
                "{serializedComponentType:ParticleEmitter,maxParticles:4,emitDelaySeconds:0.05,maxLifeSeconds:0.2,"
                        + "startSpeed:4,gravityMultiplier:0,emissionShape:Cone,coneShapeOptions:{maxAngle:0,minAngle:0,radius:0}}"));
        Transform transform = new Transform();
        transform.setPosition(1, 2, 3);
        // The emitter stands at (1, 2, 3) with default rotation, so forward is +Z as the checks
        // assume.
        WorldInstantiate.instantiate(new GameObject("Emitter", transform, emitter));

        List<Particle> seen = new ArrayList<>();
        boolean removed = false;
        long end = System.currentTimeMillis() + 20000;
        // Stops once some particle has died and four distinct ones were seen, or after 20 s.
        while (!(removed && seen.size() == 4) && System.currentTimeMillis() < end) {
            // Copied, so that the frame's changes don't alter the snapshot.
            List<Particle> before = new ArrayList<>(emitter.getAliveParticles());
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(10);
            List<Particle> alive = emitter.getAliveParticles();
            assertTrue(alive.size() <= 4);
            for (Particle p : alive) {
                if (!seen.contains(p)) seen.add(p);
                // getLiteTime is the particle's age, always below maxLifeSeconds while it lives.
                assertTrue(p.getLiteTime() < 0.2f);
                assertEquals(1f, p.getPosition().getX(), 1e-4f);
                assertEquals(2f, p.getPosition().getY(), 1e-4f);
                // Start plus speed times age along z: at age 0.1, z = 3 + 0.4 = 3.4. x and y stay
                // at the emitter's.
                assertEquals(3f + 4f * p.getLiteTime(), p.getPosition().getZ(), 1e-3f);
            }
            // A particle present before the frame and absent after it has been removed.
            for (Particle p : before) if (!alive.contains(p)) removed = true;
        }
        assertTrue(removed);
        assertEquals(4, seen.size());
        // Emission keeps going after removals, so particles are still alive at the end.
        assertFalse(emitter.getAliveParticles().isEmpty());
    }

    /**
     * A cone of 30 degrees sends its particles out at 30 degrees from the emitter's forward axis.
     */
    @Test
    public void coneEmitsAtItsAngleFromForward() throws Exception {
        OGLRenderer renderer = Start.renderer(Start.launch());
        Start.play(renderer, 320, 240, 1);

        ParticleEmitter emitter = (ParticleEmitter) Component.deserialize(JsonParser.parseString(
                "{serializedComponentType:ParticleEmitter,maxParticles:4,emitDelaySeconds:0.05,maxLifeSeconds:1,"
                        + "startSpeed:4,gravityMultiplier:0,emissionShape:Cone,coneShapeOptions:{maxAngle:30,minAngle:30,radius:0}}"));
        WorldInstantiate.instantiate(new GameObject("Emitter", new Transform(), emitter));

        int checked = 0;
        long end = System.currentTimeMillis() + 20000;
        while (checked == 0 && System.currentTimeMillis() < end) {
            renderer.onDrawFrame(Start.gl());
            Thread.sleep(10);
            for (Particle p : emitter.getAliveParticles()) {
                float x = p.getPosition().getX(), y = p.getPosition().getY(), z = p.getPosition().getZ();
                // Particles still at z near 0 have barely moved and give no usable direction.
                if (z < 0.01f) continue;
                // The angle from +Z is atan2 of the off-axis distance over z. With the emitter at
                // the origin and radius 0, (2, 0, 3.46) gives 30 degrees.
                assertEquals(30, Math.toDegrees(Math.atan2(Math.sqrt(x * x + y * y), z)), 0.5);
                checked++;
            }
        }
        // At least one particle got far enough along to be measured.
        assertTrue(checked > 0);
    }
}
