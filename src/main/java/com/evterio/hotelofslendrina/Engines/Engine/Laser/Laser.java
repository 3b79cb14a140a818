/*
 * Casts rays into the scene and returns a LaserHit describing what was struck, or null. Public
 * tracing passes the ray to PhysicsUtils, using the runtime dynamics world while the game runs and
 * the editor physics path otherwise. A private mesh test turns each triangle of a mesh into world
 * space and hands it to a ray-triangle check, which turns the hit distance into a world point.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Laser;

import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Triangle;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Physics.Objects.PhysicsUtils;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

public class Laser {
	/*
	 * Classe responsavel por disparar raios de luz (Raycast)
	 * E traca-los, retornando dados de colisao (distancia e etc.)
	 */
	
	public ColorINT gizmoColor = new ColorINT(255,0, 0);
		
	// #########################
	// Raytracer Thread Local
	// #########################
	private static final ThreadLocal<Vector3> dirTL =
	  new ThreadLocal<Vector3>() {
	      @Override protected Vector3 initialValue() {
	          return new Vector3();
	      }
	  };
	
	public LaserHit traceColliders(Ray ray) {
		return traceColliders(ray, true);
	}
	
	public LaserHit traceColliders(Ray ray, boolean ignoreGizmo) {
		// A null ray, or a ray without a direction, returns null before physics is queried.
		if(ray == null) return null;
		if(ray.rayDirection == null) return null;
		
		LaserHit hit = null;
		if(GameController.isRunning())
			hit = PhysicsUtils.traceRayRuntime(ray, Engine.physicsEngine.dynamicsWorld);
		else // Do it on Editor side
			hit = PhysicsUtils.traceRay(ray, Engine.physicsEngine);
		
		return hit;
	}
	
	// #######################################
	// Checar mesh inteseccao
	// #######################################
	
	private LaserHit checkMeshInterception(Vertex original, GameObject go, Ray ray) {
		// Missing vertex data, object, transform, or any global transform part returns null, so
		// the later steps can rely on them.
		if(original == null) return null;
		if(go == null) return null;
		if(go.transform == null) return null;
		if(go.transform.getGlobalPosition() == null) return null;
		if(go.transform.getGlobalRotation() == null) return null;
		if(go.transform.getGlobalScale() == null) return null;
		
		NativeFloatBuffer vertices = original.getVertices();
		NativeIntBuffer triangles = original.getTriangles();
		 
		 Matrix4f globalMat = new Matrix4f();
	     go.transform.getGlobalMatrix(globalMat);
		 Vector3f v0X = new Vector3f();
		 Vector3f v1X = new Vector3f();
		 Vector3f v2X = new Vector3f();
		 
		 // The index buffer holds three vertex indices per triangle. The loop returns the first
		 // triangle hit in buffer order, which need not be the closest one.
		 for(int t = 0; t < triangles.capacity(); t += 3)
         {
			// Each index selects a vertex stored as three packed floats, so vertex index 2 reads
			// floats 6, 7 and 8.
			Point3 vTri = new Point3();
			vTri.setX(triangles.get(t + 0));
			vTri.setY(triangles.get(t + 1));
			vTri.setZ(triangles.get(t + 2)); 
             
			 // Vertex Buffers Format
			 v0X.x = vertices.get(vTri.getX() * 3 + 0);
			 v0X.y = vertices.get(vTri.getX() * 3 + 1);
			 v0X.z = vertices.get(vTri.getX() * 3 + 2);

			 v1X.x = vertices.get(vTri.getY() * 3 + 0);
			 v1X.y = vertices.get(vTri.getY() * 3 + 1);
			 v1X.z = vertices.get(vTri.getY() * 3 + 2);

			 v2X.x = vertices.get(vTri.getZ() * 3 + 0);
			 v2X.y = vertices.get(vTri.getZ() * 3 + 1);
			 v2X.z = vertices.get(vTri.getZ() * 3 + 2);
			 
		     // The corners are moved from local to world space in place, so the normal and the
		     // intersection use the same coordinates as the ray.
		     v0X = globalMat.mult(v0X, v0X);
		     v1X = globalMat.mult(v1X, v1X);
		     v2X = globalMat.mult(v2X, v2X);		     
		     Vector3 triNorm = Vector3.triangleNormal(v0X, v1X, v2X);
			    
			Triangle tri = new Triangle();
			tri.v0.set(v0X);
			tri.v1.set(v1X);
			tri.v2.set(v2X);
			tri.normal.set(triNorm);
			 
			 // Check
			 LaserHit chit = checkTriangleIntersetion(tri, go, ray);
			 if(chit != null) {
				 return chit;
			 }
         }
		 
		return null;
	}
	
	private LaserHit checkTriangleIntersetion(Triangle tri, GameObject go, Ray ray) {
		LaserHit hit = null;
		// Only t >= 0 is kept, so negative results count as a miss.
		float t = RayTriangleMath.rayTriangleIntersect(ray, tri.v0, tri.v1, tri.v2);
		if(t >= 0) { // In Front
			boolean VALID = true;
			// A positive ray distance acts as a maximum range: with distance 10, t = 12 is
			// rejected. Zero or a negative distance means no limit.
			if(ray.distance > 0) {
				if(t > ray.distance)
					VALID = false;
			}
			
			if(VALID) {
				// Create Impact
				Vector3 directionByT = ray.rayDirection.dir.mul(t);
				directionByT.addLocal(ray.rayDirection.origin);
				hit = new LaserHit();
				hit.point = directionByT;
				hit.gameObject = go;
				hit.t = t;
			}
		}
		
		return hit;
	}
	
}
