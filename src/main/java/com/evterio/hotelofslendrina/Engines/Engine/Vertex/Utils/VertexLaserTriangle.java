/*
 * Holds one triangle's corner positions, normal, per-corner UVs and a distance value as public
 * mutable fields.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

public class VertexLaserTriangle {
	
	public float distance;
	
	public Vector3 v0;
	public Vector3 v1;
	public Vector3 v2;
	
	public Vector3 normal;
	
	public Vector2 uv0;
	public Vector2 uv1;
	public Vector2 uv2;
	
	/**
	 * Allocates a separate object for every vector field, so two triangles never share one.
	 */
	public VertexLaserTriangle (){
		this.v0 = new Vector3();
		this.v1 = new Vector3();
		this.v2 = new Vector3();
		
		this.normal = new Vector3();
		
		this.uv0 = new Vector2();
		this.uv1 = new Vector2();
		this.uv2 = new Vector2();
	}
	
	
	/**
	 * Stores the given references without copying, and leaves all three UV fields null.
	 */
	public VertexLaserTriangle (Vector3 v0, Vector3 v1, Vector3 v2, Vector3 normal){
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;
		
		this.normal = normal;
	}

}
