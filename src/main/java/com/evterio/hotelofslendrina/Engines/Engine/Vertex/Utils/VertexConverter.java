/*
 * Converts a Vertex's attribute buffers to and from flat arrays and lists of vector objects, and
 * derives two results from them: a transformed copy of the positions and smoothed vertex normals.
 * Positions, normals, joints and weights use three floats per vertex, UVs use two, and triangles
 * use three ints each. List readers step through a buffer in those strides, and list writers size
 * their buffers as count times stride. Each setter installs a buffer built from its input, and a
 * null input installs an empty one. generateNormals works on a VertexData through three small
 * private index helpers.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils;

import JAVARuntime.Point3;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Data.VertexData;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class VertexConverter {
	
	/**
	 * Each thread gets its own Matrix4, created on its first get and reused after that.
	 * getCollisionVerticesFB therefore allocates no matrix per call, and concurrent callers never
	 * overwrite each other's scratch matrix.
	 */
	private static final ThreadLocal<Matrix4> matrix4TL = new ThreadLocal<Matrix4>(){
		@Override
		protected Matrix4 initialValue(){
			return new Matrix4();
		}
	};
	
	/**
	 * Per-thread scratch vector for getCollisionVerticesFB, kept for the same reason as the matrix
	 * above.
	 */
	private static final ThreadLocal<Vector3> vector3TL = new ThreadLocal<Vector3>(){
		@Override
		protected Vector3 initialValue(){
			return new Vector3();
		}
	};
	
	/**
	 * The array getters copy a buffer out through toArray and keep its flat layout, so a position
	 * array of length 9 holds three xyz triples.
	 */
	public static float[] getVerticesArray(Vertex vData) {
		return vData.getVertices().toArray();
	}

	public static int[] getIndicesArray(Vertex vData) {
		return vData.getTriangles().toArray();
	}

	public static float[] getNormalsArray(Vertex vData) {
		return vData.getNormals().toArray();
	}

	public static float[] getUVsArray(Vertex vData) {
		return vData.getUVs().toArray();
	}
      
	public static float[] getJointsArray(Vertex vData) {
		return vData.getJoints().toArray();
	}
	
	public static float[] getWeightsArray(Vertex vData) {
		return vData.getWeights().toArray();
	}

	public static ArrayList<Vector3> getVERTICES_LIST(Vertex vData) {
		return Mathf.ConvertToVector3Array(vData.getVertices());
	}

	/**
	 * Triangle indices go through the same Mathf helper as positions, so each resulting Vector3
	 * carries one triangle's three indices as its components.
	 */
	public static ArrayList<Vector3> getINDICES_LIST(Vertex vData) {
		return Mathf.ConvertToVector3Array(vData.getTriangles());
	}

	public static ArrayList<Vector3> getNORMALS_LIST(Vertex vData) {
		return Mathf.ConvertToVector3Array(vData.getNormals());
	}

	public static ArrayList<Vector2> getTEXCOORD_LIST(Vertex vData) {
		return Mathf.ConvertToVector2Array(vData.getUVs());
	}
  
	/**
	 * Builds a new buffer the same size as the position buffer, holding each position multiplied
	 * by the matrix that is loaded from transform. The Vertex's own buffer is only read.
	 */
	public static NativeFloatBuffer getCollisionVerticesFB (Vertex vertexModel, float[] transform){
		NativeFloatBuffer floatBuffer = new NativeFloatBuffer (vertexModel.getVertices().capacity());
		// put advances the position, so writing must start at index 0.
		floatBuffer.position(0);
		
		Matrix4 matrix = matrix4TL.get();
		matrix.setCollumMajorQuick(transform);
		Vector3 temp = vector3TL.get();
		
		for (int x = 0; x < vertexModel.getVerticesCount(); x++){
			// temp serves as both input and output of multQuick, so a single scratch vector serves
			// every vertex.
			vertexModel.getVerticeAt(x, temp);
			matrix.multQuick(temp, temp);
			floatBuffer.put(temp);
		}
		
		// Rewinds the buffer so the caller reads from the first transformed coordinate rather than
		// from the end.
		floatBuffer.position(0);
		return floatBuffer;		
	}
	
	
	/**
	 * Builds one vector per xyz triple, reading by absolute index up to the capacity, so it
	 * expects a capacity that is a multiple of 3. For example, a capacity of 9 gives three vectors
	 * built from elements 0-2, 3-5 and 6-8.
	 */
	public static List<JAVARuntime.Vector3> getVerticesJavaList (Vertex vertexModel){
		List<JAVARuntime.Vector3> output = new ArrayList <JAVARuntime.Vector3> ();
		
		NativeFloatBuffer floatBuffer = vertexModel.getVertices();

		for (int x = 0; x < floatBuffer.capacity(); x += 3){
			output.add (new JAVARuntime.Vector3 (
					floatBuffer.get(x + 0),
					floatBuffer.get(x + 1),
					floatBuffer.get(x + 2)
			));
		}
		
		return output;
	}
	
	
	/**
	 * Each vector holds one triangle's three int indices, widened to the float components of the
	 * vector.
	 */
	public static List<JAVARuntime.Vector3> getTriangleJavaList (Vertex vertexModel){
		List<JAVARuntime.Vector3> output = new ArrayList <JAVARuntime.Vector3> ();
		
		NativeIntBuffer intBuffer = vertexModel.getTriangles();

		for (int x = 0; x < intBuffer.capacity(); x += 3){
			output.add (new JAVARuntime.Vector3 (
					intBuffer.get(x + 0),
					intBuffer.get(x + 1),
					intBuffer.get(x + 2)
			));
		}
		
		return output;
	}
	

	
	public static List<JAVARuntime.Vector3> getNormalsJavaList (Vertex vertexModel){
		List<JAVARuntime.Vector3> output = new ArrayList <JAVARuntime.Vector3> ();
		
		NativeFloatBuffer floatBuffer = vertexModel.getNormals();
		
		for (int x = 0; x < floatBuffer.capacity(); x += 3){
			output.add (new JAVARuntime.Vector3 (
					floatBuffer.get(x + 0),
					floatBuffer.get(x + 1),
					floatBuffer.get(x + 2)
			));
		}
		
		return output;
	}
	
	
	/**
	 * UVs are pairs, so the stride is 2: a capacity of 6 gives three Vector2 values.
	 */
	public static List<JAVARuntime.Vector2> getUvsJavaList (Vertex vertexModel){
		List<JAVARuntime.Vector2> output = new ArrayList <JAVARuntime.Vector2> ();
		
		NativeFloatBuffer floatBuffer = vertexModel.getUVs();
		
		for (int x = 0; x < floatBuffer.capacity(); x += 2){
			output.add (new JAVARuntime.Vector2 (
					floatBuffer.get(x + 0),
					floatBuffer.get(x + 1)
			));
		}
		
		return output;
	}
	

	/**
	 * Joints are read as triples, with the same stride and capacity expectation as positions.
	 */
	public static List<JAVARuntime.Vector3> getJointsJavaList (Vertex vertexModel){
		List<JAVARuntime.Vector3> output = new ArrayList <JAVARuntime.Vector3> ();
		
		NativeFloatBuffer floatBuffer = vertexModel.getJoints();

		for (int x = 0; x < floatBuffer.capacity(); x += 3){
			output.add (new JAVARuntime.Vector3 (
					floatBuffer.get(x + 0),
					floatBuffer.get(x + 1),
					floatBuffer.get(x + 2)
			));
		}
		
		return output;
	}
	

	/**
	 * Weights are read as triples, the same way joints are.
	 */
	public static List<JAVARuntime.Vector3> getWeightsJavaList (Vertex vertexModel){
		List<JAVARuntime.Vector3> output = new ArrayList <JAVARuntime.Vector3> ();
		
		NativeFloatBuffer floatBuffer = vertexModel.getWeights();

		for (int x = 0; x < floatBuffer.capacity(); x += 3){
			output.add (new JAVARuntime.Vector3 (
					floatBuffer.get(x + 0),
					floatBuffer.get(x + 1),
					floatBuffer.get(x + 2)
			));
		}
		
		return output;
	}
	

	/**
	 * Writes the x, y and z of each entry in list order. For example, two vectors give a 6-float
	 * buffer laid out as x0,y0,z0,x1,y1,z1.
	 */
	public static void setVerticesFromList (List <Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setVertices (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer  = new NativeFloatBuffer(list.size() * 3);
		
		// Running write index, which advances by 3 per vector so that each one lands at index 3
		// times its position in the list.
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			Vector3 currentList = list.get(x);
			
			floatBuffer.set(step, currentList.getX());
			step++;
			floatBuffer.set(step, currentList.getY());
			step++;
			floatBuffer.set(step, currentList.getZ());
			step++;
		}
		
		vertexModel.setVertices (floatBuffer);
	}

	
	public static void setVerticesFromJavaList (List <JAVARuntime.Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setVertices (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer  = new NativeFloatBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			JAVARuntime.Vector3 currentList = list.get(x);
			
			floatBuffer.set(step, currentList.instance.getX());
			step++;
			floatBuffer.set(step, currentList.instance.getY());
			step++;
			floatBuffer.set(step, currentList.instance.getZ());
			step++;
		}
		
		vertexModel.setVertices (floatBuffer);
	}
	
	
	/**
	 * Entries whose vector3_value is null are skipped without leaving a gap, but the buffer is
	 * still sized for the whole list. With three entries and one null, the 9-float buffer gets its
	 * first 6 floats written and its tail left unwritten.
	 */
	public static void setVerticesFromVariableList (List <Variable> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setVertices (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer  = new NativeFloatBuffer(list.size() * 3);
		
		int step = 0;
		
		for (Variable var : list){
			if (var.vector3_value != null){
				Vector3 currentList = var.vector3_value;
			
				floatBuffer.set(step, currentList.getX());
				step++;
				floatBuffer.set(step, currentList.getY());
				step++;
				floatBuffer.set(step, currentList.getZ());
				step++;
			}
		}
		
		vertexModel.setVertices (floatBuffer);
	}
	
	
	/**
	 * The array is passed to BufferUtils as is, so its length and layout must already be flat xyz
	 * triples.
	 */
	public static void setVerticesFromArray (float[] array, Vertex vertexModel){
		if (array == null){
			vertexModel.setVertices (new NativeFloatBuffer(0));
			return;
		}
		
		vertexModel.setVertices (BufferUtils.createNativeFloatBuffer(array));
	}

	

	/**
	 * Each Point3 component is cast to int, which truncates toward zero, so 2.9 becomes index 2.
	 */
	public static void setTrianglesFromPoint3List (List <Point3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setTriangles (new NativeIntBuffer(0));
			return;
		}
		
		NativeIntBuffer intBuffer = new NativeIntBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			Point3 currentList = list.get (x);
			
			intBuffer.set(step, (int) currentList.vector.getX());
			step++;
			intBuffer.set(step, (int) currentList.vector.getY());
			step++;
			intBuffer.set(step, (int) currentList.vector.getZ());
			step++;
		}
		
		vertexModel.setTriangles (intBuffer);
	}

	
	/**
	 * Float components become indices by truncation toward zero, just as in the Point3 version.
	 */
	public static void setTrianglesFromList (List <Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setTriangles (new NativeIntBuffer(0));
			return;
		}
		
		NativeIntBuffer intBuffer = new NativeIntBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			Vector3 currentList = list.get(x);
			
			intBuffer.set(step, (int) currentList.getX());
			step++;
			intBuffer.set(step, (int) currentList.getY());
			step++;
			intBuffer.set(step, (int) currentList.getZ());
			step++;
		}
		
		vertexModel.setTriangles (intBuffer);
	}
	
	
	/**
	 * Reads the wrapped instance of each runtime vector and truncates its components to ints.
	 */
	public static void setTrianglesFromJavaList (List <JAVARuntime.Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setTriangles (new NativeIntBuffer(0));
			return;
		}
		
		NativeIntBuffer intBuffer = new NativeIntBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			JAVARuntime.Vector3 currentList = list.get(x);
			
			intBuffer.set(step, (int) currentList.instance.getX());
			step++;
			intBuffer.set(step, (int) currentList.instance.getY());
			step++;
			intBuffer.set(step, (int) currentList.instance.getZ());
			step++;
		}
		
		vertexModel.setTriangles (intBuffer);
	}
	
	
	/**
	 * Entries without a vector3_value are skipped and packed at the front, the same way as in
	 * setVerticesFromVariableList.
	 */
	public static void setTrianglesFromVariableList (List <Variable> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setTriangles (new NativeIntBuffer(0));
			return;
		}
		
		NativeIntBuffer intBuffer = new NativeIntBuffer(list.size() * 3);
		
		int step = 0;
		
		for (Variable var : list){
			if (var.vector3_value != null){
				Vector3 currentList = var.vector3_value;
			
				intBuffer.set(step, (int) currentList.getX());
				step++;
				intBuffer.set(step, (int) currentList.getY());
				step++;
				intBuffer.set(step, (int) currentList.getZ());
				step++;
			}
		}

		vertexModel.setTriangles (intBuffer);
	}
	
	
	public static void setTrianglesFromArray (int[] array, Vertex vertexModel){
		if (array == null){
			vertexModel.setTriangles (new NativeIntBuffer(0));
			return;
		}
		vertexModel.setTriangles (BufferUtils.createNativeIntBuffer(array));
	}
		
   
	/**
	 * Each entry is type-tested at runtime, so a list that actually holds engine Vector3 objects
	 * is also written. Any other entry, including null, is skipped, which leaves the buffer's tail
	 * unwritten.
	 */
	public static void setNormalsFromJavaList (List <JAVARuntime.Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setNormals (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer  = new NativeFloatBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			Object current = list.get(x);
			
			if (current instanceof JAVARuntime.Vector3){
				JAVARuntime.Vector3 currentList = (JAVARuntime.Vector3) current;
			
				floatBuffer.set(step, currentList.instance.getX());
				step++;
				floatBuffer.set(step, currentList.instance.getY());
				step++;
				floatBuffer.set(step, currentList.instance.getZ());
				step++;
			} else if (current instanceof Vector3){
				Vector3 currentList = (Vector3) current;
				
				floatBuffer.set(step, currentList.getX());
				step++;
				floatBuffer.set(step, currentList.getY());
				step++;
				floatBuffer.set(step, currentList.getZ());
				step++;
			}
		}
		
		vertexModel.setNormals (floatBuffer);
	}
	
	public static void setNormalsFromVariableList (List <Variable> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setNormals (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer  = new NativeFloatBuffer(list.size() * 3);
		
		int step = 0;
		
		for (Variable var : list){
			if (var.vector3_value != null){
				Vector3 currentList = var.vector3_value;
			
				floatBuffer.set(step, currentList.getX());
				step++;
				floatBuffer.set(step, currentList.getY());
				step++;
				floatBuffer.set(step, currentList.getZ());
				step++;
			}
		}
		
		vertexModel.setNormals (floatBuffer);
	}
	
	
	public static void setNormalsFromArray (float[] array, Vertex vertexModel){
		if (array == null){
			vertexModel.setNormals (new NativeFloatBuffer(0));
			return;
		}
		
		vertexModel.setNormals (BufferUtils.createNativeFloatBuffer(array));
	}
	
	/**
	 * Only entries of JAVARuntime.Vector2 or of one of the two Vector3 types are written, as x,y
	 * pairs with any z dropped. Every other entry is skipped.
	 */
	public static void setUVsFromJavaList(List<JAVARuntime.Vector2> list, Vertex vertexModel) {
	    if (list == null) {
	        vertexModel.setUVs(new NativeFloatBuffer(0));
	        return;
	    }
	    
	    // UV buffers are sized at two floats per entry, even for Vector3 entries.
	    NativeFloatBuffer floatBuffer = new NativeFloatBuffer(list.size() * 2);
	    int step = 0;
	    
	    for (int x = 0; x < list.size(); x++) {
	        Object current = list.get(x);
	        
	        if (current instanceof JAVARuntime.Vector2) {
	            JAVARuntime.Vector2 currentList = (JAVARuntime.Vector2) current;
	            floatBuffer.set(step, currentList.instance.getX());
	            step++;
	            floatBuffer.set(step, currentList.instance.getY());
	            step++;
	        } else if (current instanceof JAVARuntime.Vector3) {
	            JAVARuntime.Vector3 currentList = (JAVARuntime.Vector3) current;
	            floatBuffer.set(step, currentList.instance.getX());
	            step++;
	            floatBuffer.set(step, currentList.instance.getY());
	            step++;
	        } else if (current instanceof Vector3) {
	            Vector3 currentList = (Vector3) current;
	            floatBuffer.set(step, currentList.getX());
	            step++;
	            floatBuffer.set(step, currentList.getY());
	            step++;
	        }
	    }
	    
	    vertexModel.setUVs(floatBuffer);
	}
	
	/**
	 * Only the x and y of each vector3_value are stored, so a Vector3 of (0.25, 0.5, 7) becomes
	 * the UV pair (0.25, 0.5).
	 */
	public static void setUVsFromVariableList (List <Variable> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setUVs (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer  = new NativeFloatBuffer(list.size() * 2);
		
		int step = 0;
		
		for (Variable var : list){
			if (var.vector3_value != null){
				Vector3 currentList = var.vector3_value;
			
				floatBuffer.set(step, currentList.getX());
				step++;
				floatBuffer.set(step, currentList.getY());
				step++;
			}
		}
		
		vertexModel.setUVs (floatBuffer);
	}
	
	
	public static void setUVsFromArray (float[] array, Vertex vertexModel){
		if (array == null){
			vertexModel.setUVs (new NativeFloatBuffer(0));
			return;
		}
		vertexModel.setUVs (BufferUtils.createNativeFloatBuffer(array));
	}
	
	
	/**
	 * Accepts both runtime and engine Vector3 entries and skips everything else, the same way the
	 * normals list setter does.
	 */
	public static void setJointsFromList (List <JAVARuntime.Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setJoints (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer = new NativeFloatBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			Object current = list.get(x);
			
			if (current instanceof JAVARuntime.Vector3){
				JAVARuntime.Vector3 currentList = (JAVARuntime.Vector3) current;
			
				floatBuffer.set(step, currentList.instance.getX());
				step++;
				floatBuffer.set(step, currentList.instance.getY());
				step++;
				floatBuffer.set(step, currentList.instance.getZ());
				step++;
			} else if (current instanceof Vector3){
				Vector3 currentList = (Vector3) current;
				
				floatBuffer.set(step, currentList.getX());
				step++;
				floatBuffer.set(step, currentList.getY());
				step++;
				floatBuffer.set(step, currentList.getZ());
				step++;
			}
 		}
		
		vertexModel.setJoints (floatBuffer);
	}
	
	
	public static void setJointsFromArray (float[] array, Vertex vertexModel){
		if (array == null){
			vertexModel.setJoints (new NativeFloatBuffer(0));
			return;
		}
		
		vertexModel.setJoints (BufferUtils.createNativeFloatBuffer(array));
	}
	
	
	/**
	 * Weights are written with the same type tests and the same skip rule as joints.
	 */
	public static void setWeightsFromList (List <JAVARuntime.Vector3> list, Vertex vertexModel){
		if (list == null){
			vertexModel.setWeights (new NativeFloatBuffer(0));
			return;
		}
		
		NativeFloatBuffer floatBuffer = new NativeFloatBuffer(list.size() * 3);
		
		int step = 0;
		
		for (int x = 0; x < list.size(); x++){
			Object current = list.get(x);
			
			if (current instanceof JAVARuntime.Vector3){
				JAVARuntime.Vector3 currentList = (JAVARuntime.Vector3) current;
			
				floatBuffer.set(step, currentList.instance.getX());
				step++;
				floatBuffer.set(step, currentList.instance.getY());
				step++;
				floatBuffer.set(step, currentList.instance.getZ());
				step++;
			} else if (current instanceof Vector3){
				Vector3 currentList = (Vector3) current;
				
				floatBuffer.set(step, currentList.getX());
				step++;
				floatBuffer.set(step, currentList.getY());
				step++;
				floatBuffer.set(step, currentList.getZ());
				step++;
			}
 		}
		
		vertexModel.setWeights (floatBuffer);
	}
	
	
	public static void setWeightsFromArray (float[] array, Vertex vertexModel){
		if (array == null){
			vertexModel.setWeights (new NativeFloatBuffer(0));
			return;
		}
		
		vertexModel.setWeights (BufferUtils.createNativeFloatBuffer(array));
	}
	
	
	/**
	 * Produces smooth per-vertex normals. Each triangle's face normal is added onto its three
	 * vertices, and then each vertex sum is normalized. For example, a vertex shared by faces with
	 * normals (0,0,1) and (0,1,0) sums to (0,1,1) and ends near (0,0.707,0.707). When either array
	 * is null or has fewer than 2 entries, the method returns and the existing normals are left
	 * untouched.
	 */
	public static void generateNormals (VertexData vData){
		
		float[] vertices = vData.getVERTICES_ARRAY();
		int[] triangles = vData.getINDICES_ARRAY();
		
		if (vertices == null || vertices.length < 2){
			return;
		}
		
		if (triangles == null || triangles.length < 2){
			return;
		}
		
		// One normal slot per position, and Java starts the array at all zeros, which the
		// accumulation relies on.
		float[] normalsOut = new float [vertices.length];
		
		Vector3 v0v = new Vector3();
		Vector3 v1v = new Vector3();
		Vector3 v2v = new Vector3();
		
		Vector3 normal = new Vector3();
		
		// Accumulate each triangle's face normal on its three vertices
		int t = 0;
		// An index count that is not a multiple of 3, or an index past the vertex array, throws
		// here. That stops accumulation, and normalization still runs on the triangles already
		// added. With 7 indices, two triangles are used and then the read of index 7 throws.
		// Because findVertice runs before appendNormal, a failing triangle adds nothing.
		while (t < triangles.length){
			try {
				int t0 = triangles [t + 0];
				int t1 = triangles [t + 1];
				int t2 = triangles [t + 2];
				
				findVertice (vertices, t0, v0v);
				findVertice (vertices, t1, v1v);
				findVertice (vertices, t2, v2v);
				
				Vector3.triangleNormal(v0v, v1v, v2v, normal);
				
				appendNormal (normalsOut, t0, normal);
				appendNormal (normalsOut, t1, normal);
				appendNormal (normalsOut, t2, normal);
				
			} catch (IndexOutOfBoundsException e){
				e.printStackTrace();
				break;
			}
			
			t += 3;
		}
		
		int i = 0;
		
		// The integer division ignores any trailing floats that do not complete a triple. normal
		// is reused here as scratch.
		while (i < (normalsOut.length / 3)){
			try {
				normalize (normalsOut, i, normal);
				
			} catch (IndexOutOfBoundsException e){
				e.printStackTrace();
				break;
			}
			i++;
		}
		
		// Replaces the VertexData's normals with the freshly computed array.
		vData.setNORMALS_ARRAY (normalsOut);
	}
	
	
	/**
	 * Vertex idx starts at float idx*3, so index 4 reads elements 12, 13 and 14.
	 */
	private static void findVertice (float[] vertices, int idx, Vector3 out){
		out.setX(vertices[(idx * 3) + 0]);
		out.setY(vertices[(idx * 3) + 1]);
		out.setZ(vertices[(idx * 3) + 2]);
	}
	
	
	/**
	 * Adds rather than assigns, so a vertex shared by several triangles collects all of their face
	 * normals.
	 */
	private static void appendNormal (float[] normals, int idx, Vector3 normal){
		normals [(idx * 3) + 0] += normal.getX();
		normals [(idx * 3) + 1] += normal.getY();
		normals [(idx * 3) + 2] += normal.getZ();
	}
	
	/**
	 * Copies one triple into tmp, normalizes it there and writes it back in place.
	 */
	private static void normalize (float[] normals, int idx, Vector3 tmp){
		tmp.setX (normals [(idx * 3) + 0]);
		tmp.setY (normals [(idx * 3) + 1]);
		tmp.setZ (normals [(idx * 3) + 2]);
		
		tmp.normalizeLocal();
		
		normals [(idx * 3) + 0] = tmp.getX();
		normals [(idx * 3) + 1] = tmp.getY();
		normals [(idx * 3) + 2] = tmp.getZ();
	}

}
