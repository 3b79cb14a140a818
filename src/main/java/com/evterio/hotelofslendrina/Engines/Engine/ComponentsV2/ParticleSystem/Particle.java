/*
 * Simulates one particle. born resets it from its emitter, choosing a start position and velocity
 * from the emitter's world space and its cone or sphere shape. update then advances it under
 * gravity and derives its scale, alpha and the world-space renderPosition that the renderer reads.
 * Both methods store the emitter in attachedEmitter and read its settings directly. born resets
 * every per-life value, so it must run before the updates of each new life. The public accessors
 * expose the live vectors to scripts, and toJAVARuntime wraps the particle once for that runtime.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem;

import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.RandomF;

public class Particle {

    /**
     * World-space position used for culling, sorting and building quads. In Global space it equals
     * position; in Local space it is position transformed by the emitter's transform. It is
     * recomputed on every update.
     */
    final Vector3 renderPosition = new Vector3();
    final Vector3 position = new Vector3();
    final Vector3 movement = new Vector3();
    final ColorINT color = new ColorINT();

    float scale = 1f;
    float rotation = 0;
    /**
     * Seconds lived since born, compared against the emitter's maxLifeSeconds to get the life
     * fraction.
     */
    float liteTime = 0;
    /**
     * Per-frame scratch space for the renderer, which stores the camera distance here before
     * sorting.
     */
    final TempParticleData tempData = new TempParticleData();
    ParticleEmitter attachedEmitter;

    JAVARuntime.Particle run;

    // cache
    private final Vector3 globalPosition = new Vector3();
    private final Vector3 globalForward = new Vector3();
    private final Vector3 globalUp = new Vector3();
    private final Vector3 globalRight = new Vector3();
    private final Quaternion globalRotation = new Quaternion();

    /**
     * Scratch vector for the sphere spawn offset, reused so born does not allocate.
     */
    private final Vector3 tmpVec3 = new Vector3();

    void update(float deltaTime, ParticleEmitter emitter) {
        this.attachedEmitter = emitter;

        liteTime += deltaTime;

        // apply gravity
        movement.addLocal(
                WorldController.loadedWorld.getPhysicsSettings().getGravity(),
                emitter.gravityMultiplier * deltaTime
        );

        // Velocity is updated before position, so this step already includes this frame's gravity.
        // Example: movement (0,2,0), gravity (0,-10,0), multiplier 1 and deltaTime 0.1 give
        // movement (0,1,0) and a move of 0.1 upward.
        position.addLocal(movement, deltaTime);

        // Fraction of life used, clamped to 0..1 so the curves are sampled inside their range. For
        // example, 1.5 s lived out of 3 gives 0.5, and 4 s gives 1.
        float lifePercentage = liteTime / emitter.maxLifeSeconds;
        lifePercentage = Mathf.clamp01(lifePercentage);

        // Modes without a case here, such as Constant, keep the scale set by born or by scripts.
        switch(emitter.sizeBased) {
            case SizeOverLifetime:
                float y = emitter.sizeOverLifeTimeCurve.evaluate(lifePercentage);
                y = Mathf.clamp01(y);
                // The curve output is clamped so the scale stays between 0 and startSize. For
                // example, startSize 2 and a curve value of 0.5 give 1.
                scale = emitter.startSize * y;
                break;
            case BySpeed:
                float movimentLength = movement.lengthF();
                // Scale grows with speed: startSize 0.5 at speed 4 gives 2. A stopped particle
                // gets 0, and the renderer skips it.
                scale = emitter.startSize * movimentLength;
                break;
        }

        switch(emitter.alphaBased) {
            case AlphaOverLifetime:
                float alphaY = emitter.alphaOverLifeTimeCurve.evaluate(lifePercentage);
                alphaY = Mathf.clamp01(alphaY);
                color.setFAlpha(alphaY);
                break;
            case BySpeed:
                float speedMovimentLength = movement.lengthF();
                // Alpha follows speed directly here. Alpha modes without a case leave the color
                // untouched.
                color.setFAlpha(speedMovimentLength);
                break;
        }

        switch(emitter.worldSpace){
            case Global:
                renderPosition.set(position);
                break;
            case Local:
                // Local particles keep position relative to the emitter. Transforming again every
                // frame makes them follow the emitter as it moves.
                renderPosition.set(position);
                Transform transform = emitter.gameObject.transform;
                transform.transformPoint(renderPosition,renderPosition);
                break;
        }
    }

    // reset particle values and apply start shape and start values
    void born(ParticleEmitter emitter) {
        // Resets the per-life values. Color is not reset here, so its alpha stays as it was until
        // an update writes it.
        this.attachedEmitter = emitter;
        movement.set(0f);
        scale = 1f;
        rotation = 0f;
        liteTime = 0f;

        // update cache
        attachedEmitter.gameObject.transform.getGlobalPosition(globalPosition);
        attachedEmitter.gameObject.transform.getGlobalRotation(globalRotation);
        attachedEmitter.gameObject.transform.forward(globalForward);
        attachedEmitter.gameObject.transform.up(globalUp);
        attachedEmitter.gameObject.transform.right(globalRight);

        // apply worldSpace
        switch(emitter.worldSpace){
            case Global:
                // Global particles start at the emitter's world position. Local ones start at 0,
                // because update applies the emitter transform later.
                position.set(globalPosition);
                break;
            case Local:
                position.set(0f);
                break;
        }

        // apply sizeOverLifetime start
        switch(emitter.sizeBased){
            case Constant:
                // Constant size is applied only here. update has no Constant case, so this value
                // persists.
                scale = emitter.startSize;
                break;
        }

        // apply shape
        switch(emitter.emissionShape) {
            case Cone: {
                float maxA = emitter.getConeShapeOptions().maxAngle;
                final float minA = emitter.getConeShapeOptions().minAngle;
                final float radius = emitter.getConeShapeOptions().radius;


                // Converts the angles into elevations above the spawn plane. minAngle 0 and
                // maxAngle 30 give a range of 60 to 90, so directions lean at most 30 away from
                // forward.
                maxA = 90 - maxA;
                final float minA1 = 90 - minA;

                float forwardAngle = RandomF.floatRange(maxA, minA1);
                float radialAngle = RandomF.floatRange(0f, 360f);

                // radialAngle, drawn from 0..360, picks a direction around the forward axis. The
                // same radialX and radialY set both the outward lean and the spawn offset, so each
                // particle moves away from its own side of the ring.
                float radialX = Mathf.cos(radialAngle);
                float radialY = Mathf.sin(radialAngle);

                // Decompor para respeitar o ângulo forward
                float forwardY = Mathf.sin(forwardAngle);

                // The radial part is scaled by cos(elevation) and forward (Z) by
                // sin(elevation), then the result is normalised. Elevation 90 gives straight
                // forward, (0,0,1).
                movement.set(
                        radialX * Mathf.cos(forwardAngle),  // X
                        radialY * Mathf.cos(forwardAngle),  // Y
                        forwardY                    // Z, eixo forward
                );
                movement.normalizeLocal();

                // In Global space the local direction is rotated by the emitter's world rotation,
                // and the ring offset uses its right and up axes. Local space keeps both in
                // emitter axes, because update transforms them later.
                if(emitter.worldSpace == ParticleEmitter.WorldSpace.Global) {
                    // align movement direction with emitter's rotation
                    globalRotation.rotateVector(movement,movement);

                    // apply radius
                    position.addLocal(globalRight, radialX * radius);
                    position.addLocal(globalUp, radialY * radius);
                } else {
                    // apply radius
                    position.addLocal(radialX * radius, radialY * radius, 0f);
                }

                // Scales the unit direction into a velocity of length startSpeed.
                movement.mulLocal(emitter.startSpeed);
                break;
            }
            case Sphere: {
                Vector3 spawnLocation = tmpVec3;

                float volume = emitter.getSphereShapeOptions().getVolume();
                float radius = emitter.getSphereShapeOptions().getRadius();

                // Inner radius passed to the sampler. Volume 1 gives 0, and volume 0.25 with
                // radius 2 gives 1.5.
                float minimalRadius = radius - (radius * volume);

                RandomF.sphereVolumePoint(radius, minimalRadius, spawnLocation);
                // The raw offset must be added before the normalizeLocal below, which turns the
                // same vector into the outward direction.
                position.addLocal(spawnLocation);

                movement.set(0f);
                spawnLocation.normalizeLocal();
                // The velocity mixes the outward direction, weighted by spherize, with a random
                // vector in the -1..1 cube, weighted by randomize. With spherize 1 and randomize
                // 0, particles fly straight out.
                movement.addLocal(spawnLocation, emitter.getSphereShapeOptions().getSpherizeRotation());
                movement.addLocal(RandomF.floatRange(-1f,1f),
                        RandomF.floatRange(-1f,1f),
                        RandomF.floatRange(-1f,1f),
                        emitter.getSphereShapeOptions().getRandomizeRotation());

                movement.mulLocal(emitter.startSpeed);
                break;
            }
        }
    }

    /**
     * Returns the live vector, so a caller's changes move the particle directly. The setters copy
     * into the existing final fields rather than replacing them, so references returned by the
     * getters stay valid.
     */
    @JRTExternalMethod
    public Vector3 getPosition() {
        return position;
    }

    @JRTExternalMethod
    public void setPosition(Vector3 position) {
        this.position.set(position);
    }

    @JRTExternalMethod
    public Vector3 getMovement() {
        return movement;
    }

    @JRTExternalMethod
    public void setMovement(Vector3 movement) {
        this.movement.set(movement);
    }

    @JRTExternalMethod
    public ColorINT getColor() {
        return color;
    }

    @JRTExternalMethod
    public void setColor(ColorINT color) {
        this.color.set(color);
    }

    @JRTExternalMethod
    public float getScale() {
        return scale;
    }

    @JRTExternalMethod
    public void setScale(float scale) {
        this.scale = scale;
    }

    @JRTExternalMethod
    public float getRotation() {
        return rotation;
    }

    @JRTExternalMethod
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @JRTExternalMethod
    public float getLiteTime() {
        return liteTime;
    }

    @JRTExternalMethod
    public void setLiteTime(float liteTime) {
        this.liteTime = liteTime;
    }

    public void setRuntime(JAVARuntime.Particle run) {
        this.run = run;
    }

    /**
     * Creates the runtime wrapper on first use and caches it, so scripts see the same object each
     * time. setRuntime can replace it.
     */
    public JAVARuntime.Particle toJAVARuntime() {
        return run == null ? run = new JAVARuntime.Particle(this) : run;
    }
}
