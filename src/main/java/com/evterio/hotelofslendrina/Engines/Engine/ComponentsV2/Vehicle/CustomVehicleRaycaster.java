/*
 * Casts wheel rays for a Bullet vehicle into the dynamics world, limiting hits to a physics layer
 * taken from settings. Every call reuses one closest-hit callback, so each call resets it and sets
 * its range, layer and the dispatcher's layer controller before the ray test. Any hit is then
 * copied into the vehicle's result.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Vehicle;

import com.FromITsMagic.Layers.Layer;
import com.FromITsMagic.Layers.LayersController;
import com.FromITsMagic.Dispatch.CollisionWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.vehicle.VehicleRaycaster;
import com.bulletphysics.dynamics.vehicle.VehicleRaycasterResult;
import com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.ExposableLayerReference;

import javax.vecmath.Vector3f;

public class CustomVehicleRaycaster extends VehicleRaycaster {
    

	private final CollisionWorld.ClosestRayResultCallback rayCallback = new CollisionWorld.ClosestRayResultCallback(new Vector3f(), new Vector3f());
	private final DynamicsWorld dynamicsWorld;
    private final ExposableLayerReference exposableLayerReference;

	public CustomVehicleRaycaster(DynamicsWorld dynamicsWorld, ExposableLayerReference exposableLayerReference) {
        this.dynamicsWorld = dynamicsWorld;
        this.exposableLayerReference = exposableLayerReference;
    }

	@Override
	public Object castRay(Vector3f from, Vector3f to, VehicleRaycasterResult result) {

        // Falls back to the default layer whenever the settings reference currently holds no
        // layer.
        Layer physicsLayer = LayersController.DEFAULT_LAYER;


        com.evterio.hotelofslendrina.Engines.Engine.Settings.Physics.Layer settingsLayer = exposableLayerReference.getLayer();
        if (settingsLayer != null){
            physicsLayer = settingsLayer.getPhysicsLayer();
        }

        
        rayCallback.reset(from, to);
        rayCallback.layer = physicsLayer;
        // Requires the world's dispatcher to be the layer-aware CollisionDispatcher; any other
        // dispatcher makes this cast throw ClassCastException.
        rayCallback.layersController = ((com.FromITsMagic.Dispatch.CollisionDispatcher) dynamicsWorld.getDispatcher()).getLayerController();

		dynamicsWorld.rayTest(from, to, rayCallback);
		
		
		if (rayCallback.hasHit()) {
		
			result.hitPointInWorld.set(rayCallback.hitPointWorld);
			result.hitNormalInWorld.set(rayCallback.hitNormalWorld);
			result.hitNormalInWorld.normalize();
			// Fraction of the from-to segment where the hit lies, e.g. 0.25 means a quarter of the
			// way along.
			result.distFraction = rayCallback.closestHitFraction;
		
			return rayCallback.collisionObject;
		
		}
		// Null tells the vehicle that this wheel's ray found no contact.
		return null;
	
	}

}
