/*
 * Holds a particle's camera distance between culling and sorting during rendering.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem;

public class TempParticleData {
    float distance;
}
