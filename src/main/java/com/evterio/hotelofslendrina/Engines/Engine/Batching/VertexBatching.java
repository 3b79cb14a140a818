/*
 * Merges the geometry of many ModelRenderers into one Vertex, transforming each model's positions
 * and normals by its render matrix, and keeps that merged vertex in step as the models change.
 * update and updateAsync first call workBakeRenderers, which compares the given renderer list with
 * one BakeData per renderer. It sets regenBake when the buffer layout must be rebuilt, or
 * updateBake when only positions and normals moved. regenBake reallocates every merged buffer and
 * records each model's offsets in its BakeOffset, and updateBake rewrites positions and normals in
 * place at those offsets. updateAsync hands that work to BatchingQueue, and the asyncWorking and
 * bakeFinished flags keep getBakeVertex returning null until the queued job completes.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.BakeQueue;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;
import com.evterio.hotelofslendrina.Engines.Native.BufferUtils;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

/**
 * Holds the merged Vertex plus per-renderer bookkeeping; nothing is tracked until update or
 * updateAsync is first called.
 */
public class VertexBatching {
	
	/**
	 * Number of consecutive calls with no regen or update after which activateVBOs turns VBO use
	 * back on for the merged buffers.
	 */
	public static final int REACTIVATE_VBOS_AFTER_FRAMES = 5;
	
	/**
	 * The list passed to the current update call, read by workBakeRenderers; the reference is
	 * stored as given.
	 */
	private List<ModelRenderer> tmpRendererList;
	/**
	 * BakeData in bake order; regenBake lays models out in this order, so a removal or insertion
	 * shifts the offsets of every later model.
	 */
	private final List<BakeData> bakeDataList = new ArrayList<>();
	/**
	 * Scratch list of entries whose renderer left the input; filled and emptied within
	 * workBakeRenderers.
	 */
	private final List<BakeData> deleteBakeDataList = new ArrayList<>();
	/**
	 * Finds a renderer's BakeData, so a renderer that appears twice in the input list still gets
	 * only one entry.
	 */
	private final Map<ModelRenderer, BakeData> bakeDataMap = new HashMap<>();
	/**
	 * The merged result; null before the first bake and after a call with fewer than three
	 * renderers.
	 */
	private Vertex bakeVertex = null;
	/**
	 * Progress of the generate step of regenBake, from 0 to 100.
	 */
	private final AtomicInteger bakeGenPercentage = new AtomicInteger();
	
	/**
	 * Scratch matrix and vectors reused for every transformed vertex and normal.
	 */
	private final Matrix4f tmpMatrix = new Matrix4f();
	private final Vector3f tmpVertice = new Vector3f();
	private final Vector3f tmpNormal = new Vector3f();
	
	/**
	 * True while an updateAsync pass or its queued job is in progress; compareAndSet on it lets
	 * only one async pass run at a time.
	 */
	private final AtomicBoolean asyncWorking = new AtomicBoolean(false);
	/**
	 * True once the last requested bake has been written; false while a queued job is pending.
	 */
	private final AtomicBoolean bakeFinished = new AtomicBoolean(false);
	/**
	 * Counts consecutive calls that found nothing to rebuild or update; any change resets it to 0.
	 */
	private int framesOutoutModification = 0;
	/**
	 * Set by regenBake and updateBake when they turn VBO use off, cleared by activateVBOs.
	 */
	private boolean vbosDisabled = false;
	
	/**
	 * Set by workBakeRenderers: regenBake means the layout changed and every buffer must be
	 * rebuilt, updateBake means only matrices or vertex values changed.
	 */
	private boolean regenBake = false;
	private boolean updateBake = false;
	/**
	 * Set view of the current input list, so the removal check in workBakeRenderers is one hash
	 * lookup per entry.
	 */
	private final Set<ModelRenderer> tmpRenderSet = new HashSet<>();
	
	public VertexBatching() {
	}
	
	/**
	 * Synchronous pass: compares the list, rebuilds or patches the bake within this call, hides
	 * the batched renderers and may turn VBO use back on.
	 */
	public void update(List<ModelRenderer> rendererList) {
		// With fewer than three renderers nothing is batched: the merged vertex is destroyed and
		// all bookkeeping dropped, so the next larger list starts with a full regen.
		if(rendererList.isEmpty() || rendererList.size() < 3) {
			if(bakeVertex != null)bakeVertex.deepDestroy();
			bakeVertex = null;
			
			bakeDataList.clear();
			deleteBakeDataList.clear();
			bakeDataMap.clear();
			
			tmpRenderSet.clear();
			return;
		}
		
		// Clears the async guard so getBakeVertex and hasRenderableBake report the result of this
		// call.
		asyncWorking.set(false);
		// Both flags are cleared before the comparison because workBakeRenderers only ever sets
		// them.
		regenBake = false;
		updateBake = false;
		tmpRendererList = rendererList;
		
		tmpRenderSet.clear();
		tmpRenderSet.addAll(rendererList);
		
		workBakeRenderers();
		
		// A missing merged vertex always needs a full regen; a regen also rewrites every
		// transformed position, so updateBake is not needed after it.
		if(regenBake || bakeVertex == null) {
			framesOutoutModification = 0;
			regenBake();
		}else{
			if(updateBake) {
				framesOutoutModification = 0;
				updateBake();
			}else{
				// No change: this call counts toward REACTIVATE_VBOS_AFTER_FRAMES.
				framesOutoutModification++;
			}
		}
		bakeFinished.set(true);
		
		// Each batched renderer gets allowRender = false, since its geometry is now held in
		// bakeVertex.
		for(int x = 0;x < bakeDataList.size();x++) {
			BakeData bakeData = bakeDataList.get(x);
			bakeData.modelRenderer.allowRender = false;
		}
		
		activateVBOs();
	}
	
	/**
	 * Async pass: the comparison runs within this call, but any regen or update is queued on
	 * BatchingQueue; calls made while asyncWorking is set return at once without reading the list.
	 */
	public void updateAsync(List<ModelRenderer> rendererList) {
		if(!asyncWorking.compareAndSet(false, true))return;
		
		// Same teardown as in update, and bakeFinished is also cleared so getBakeVertex returns
		// null.
		if(rendererList.isEmpty() || rendererList.size() < 3) {
			if(bakeVertex != null)bakeVertex.deepDestroy();
			bakeVertex = null;
			
			bakeDataList.clear();
			deleteBakeDataList.clear();
			bakeDataMap.clear();
			
			tmpRenderSet.clear();
			
			asyncWorking.set(false);
			bakeFinished.set(false);
			return;
		}
		
		regenBake = false;
		updateBake = false;
		tmpRendererList = rendererList;
		
		tmpRenderSet.clear();
		tmpRenderSet.addAll(rendererList);
		
		workBakeRenderers();
		
		if(regenBake || bakeVertex == null) {
			framesOutoutModification = 0;
			// bakeFinished is cleared before queueing and asyncWorking stays true, so
			// getBakeVertex returns null until the job's last two lines run.
			bakeFinished.set(false);
			// Inside the job, bakeFinished is set before asyncWorking is released, so the next
			// updateAsync call is turned away until both flags are set.
			BatchingQueue.add(new BakeQueue() {
				@Override
				public void execute() {
					regenBake();
					bakeFinished.set(true);
					asyncWorking.set(false);
				}
			});
		}else{
			if(updateBake) {
				framesOutoutModification = 0;
				bakeFinished.set(false);
				BatchingQueue.add(new BakeQueue() {
					@Override
					public void execute() {
						updateBake();
						bakeFinished.set(true);
						asyncWorking.set(false);
					}
				});
			}else{
				// Nothing changed and no job is queued, so the guard is released within this call.
				framesOutoutModification++;
				asyncWorking.set(false);
			}
		}
		
		// Renderers are hidden only when this pass queued no job and an earlier bake finished;
		// otherwise they keep their current allowRender until a later pass.
		if(bakeFinished.get()) {
			for(int x = 0;x < bakeDataList.size();x++) {
				BakeData bakeData = bakeDataList.get(x);
				bakeData.modelRenderer.allowRender = false;
			}
		}
		
		// A queued job resets framesOutoutModification to 0 in this pass, so this call cannot
		// touch bakeVertex while that job is pending.
		activateVBOs();
	}
	
	/**
	 * Re-enables VBO use once the bake has stayed unchanged for REACTIVATE_VBOS_AFTER_FRAMES
	 * calls; with the constant at 5, a regen followed by five quiet calls turns it back on during
	 * the fifth.
	 */
	private void activateVBOs() {
		if(vbosDisabled && framesOutoutModification >= REACTIVATE_VBOS_AFTER_FRAMES) {
			NativeFloatBuffer bakedVertices = bakeVertex.getVertices();
			NativeFloatBuffer bakedNormals = bakeVertex.getNormals();
			NativeFloatBuffer bakedUVs = bakeVertex.getUVs();
			NativeFloatBuffer bakedTangents = bakeVertex.getTangents();
			NativeFloatBuffer bakedBitangents = bakeVertex.getBiTangents();
			NativeIntBuffer bakedTriangles = bakeVertex.getTriangles();
			
			// Positions and triangles are set directly; the other buffers come from newBuffer and
			// can be null, so they go through setVBO.
			bakedVertices.setVboEnabled(true);
			setVBO(bakedNormals, true);
			setVBO(bakedUVs, true);
			setVBO(bakedTangents, true);
			setVBO(bakedBitangents, true);
			bakedTriangles.setVboEnabled(true);
			
			vbosDisabled = false;
		}
	}
	
	/**
	 * Compares tmpRendererList with the BakeData entries and sets regenBake or updateBake,
	 * creating entries for new renderers and dropping entries whose renderer left the list.
	 */
	private void workBakeRenderers() {
		//add bakedata
		for(int i = 0;i < tmpRendererList.size();i++) {
			ModelRenderer renderer = tmpRendererList.get(i);
			
			// A renderer without a vertex gets no new entry; an entry created earlier is kept as
			// long as the renderer stays in the list.
			if(renderer.getVertex() != null) {
				boolean found = false;
				
				BakeData bakeData = bakeDataMap.get(renderer);
				if(bakeData != null) {
					// The matrix is compared only when matrixFrameID moved; if the values are
					// equal the stored ID is left unchanged, so the comparison repeats on later
					// calls until the matrix really changes.
					if(bakeData.matrixFrameID != renderer.matrixFrameID) {
						if(bakeData.updateMatrix(renderer.getRenderMatrix())) {
							bakeData.matrixFrameID = renderer.matrixFrameID;
							updateBake = true;
						}
					}
					
					// Checks the GUIDs of the vertex already held: a buffers GUID change returns
					// true and forces a regen, while a values GUID change only sets pendingUpdate,
					// which the next line turns into updateBake.
					if(bakeData.compareGUIDs(bakeData.vertex)) {
						regenBake = true;
					}
					if(bakeData.pendingUpdate)updateBake = true;
					// A different Vertex object on the renderer (reference comparison) replaces
					// the held one and forces a regen.
					if(bakeData.updateVertex(renderer.getVertex()))regenBake = true;
					
					found = true;
				}
				
				// New renderer: its BakeData starts with pendingGen and pendingUpdate set, and a
				// regen is forced.
				if(!found) {
					regenBake = true;
					
					BakeData bd = new BakeData(renderer);
					bakeDataList.add(bd);
					bakeDataMap.put(renderer, bd);
				}
			}
		}
		
		//check removed models
		for(int x = 0;x < bakeDataList.size();x++) {
			BakeData bakeData = bakeDataList.get(x);
			// Entries whose renderer is no longer in the list are collected for removal and force
			// a regen, because every later model's offsets shift.
			if(!tmpRenderSet.contains(bakeData.modelRenderer)) {
				regenBake = true;
				deleteBakeDataList.add(bakeData);
			}else{
				// A change in size or presence of the renderer's position, triangle, normal or UV
				// buffer, measured against what the last regen recorded, forces a regen.
				if(compareCurrentVertexSize(bakeData))regenBake = true;
				if(bakeData.compareGUIDs(bakeData.vertex))regenBake = true;
				
				if(bakeData.pendingUpdate)updateBake = true;
				// pendingGen may still be set by the constructor or by a GUID check; here it
				// becomes regenBake.
				if(bakeData.pendingGen)regenBake = true;
			}
		}
		
		//remove deleted models
		bakeDataList.removeAll(deleteBakeDataList);
		// Removal waits until after the scan, since removing inside the indexed loop above would
		// skip the entry after each removed one.
		for(int i = 0;i < deleteBakeDataList.size();i++){
			bakeDataMap.remove(deleteBakeDataList.get(i).modelRenderer);
		}
		deleteBakeDataList.clear();
		
	}
	
	/**
	 * True while at least one renderer is tracked; the list is cleared whenever fewer than three
	 * renderers are passed.
	 */
	public boolean isActive() {
		return !bakeDataList.isEmpty();
	}
	
	/**
	 * Returns true when one of four current buffers differs in capacity from the count recorded by
	 * the last regen, or has appeared or disappeared (recorded as -1); e.g. a model baked with 36
	 * position floats that now has 48 returns true. A null vertex returns false.
	 */
	private boolean compareCurrentVertexSize(BakeData bakeData) {
		Vertex vertex = bakeData.modelRenderer.getVertex();
		if(vertex == null) {
			return false;
		}
		
		NativeFloatBuffer vb;
		NativeIntBuffer ib;
		
		vb = vertex.getVertices();
		if(vb != null) {
			int capacity = vb.capacity();
			if(bakeData.bakeOffset.verticesCount != capacity) {
				return true;
			}
		}else{
			if(bakeData.bakeOffset.verticesCount != -1) {
				return true;
			}
		}
		
		ib = vertex.getTriangles();
		if(ib != null) {
			int capacity = ib.capacity();
			if(bakeData.bakeOffset.trianglesCount != capacity) {
				return true;
			}
		}else{
			if(bakeData.bakeOffset.trianglesCount != -1) {
				return true;
			}
		}
		
		vb = vertex.getNormals();
		if(vb != null) {
			int capacity = vb.capacity();
			if(bakeData.bakeOffset.normalsCount != capacity) {
				return true;
			}
		}else{
			if(bakeData.bakeOffset.normalsCount != -1) {
				return true;
			}
		}
		
		vb = vertex.getUVs();
		if(vb != null) {
			int capacity = vb.capacity();
			if(bakeData.bakeOffset.uvsCount != capacity) {
				return true;
			}
		}else{
			if(bakeData.bakeOffset.uvsCount != -1) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null for a capacity of 0 or less; the null-checking wrappers below let such an
	 * absent buffer simply be skipped.
	 */
	private NativeFloatBuffer newBuffer(int capacity) {
		if(capacity > 0)return
		BufferUtils.createNativeFloatBuffer(capacity);
		return null;
	}
	
	/**
	 * Each wrapper from here on is a no-op when the target buffer is null.
	 */
	private void setVBO(NativeFloatBuffer buffer, boolean value) {
		if(buffer != null)buffer.setVboEnabled(value);
	}
	
	private void setPosition(NativeFloatBuffer buffer, int value) {
		if(buffer != null)buffer.position(value);
	}
	
	private void put(NativeFloatBuffer buffer, float value) {
		if(buffer != null)buffer.put(value);
	}
	
	private void put(NativeFloatBuffer buffer, NativeFloatBuffer value) {
		if(buffer != null)buffer.put(value);
	}
	
	private void put(NativeFloatBuffer buffer, NativeFloatBuffer value, int count) {
		if(buffer != null)buffer.put(value, count);
	}
	
	private void put(NativeFloatBuffer buffer, Vector3 value) {
		if(buffer != null)buffer.put(value);
	}
	
	private void put(NativeFloatBuffer buffer, float value0, float value1) {
		if(buffer != null)buffer.put(value0, value1);
	}
	
	private void put(NativeFloatBuffer buffer, float value0, float value1, float value2) {
		if(buffer != null)buffer.put(value0, value1, value2);
	}
	
	private void fill(NativeFloatBuffer buffer, int idx, float value, int fillSize) {
		if(buffer != null)buffer.fill(idx, value, fillSize);
	}
	
	private void putFill(NativeFloatBuffer buffer, float value, int fillSize) {
		if(buffer != null)buffer.putFill(value, fillSize);
	}
	
	private void put(NativeFloatBuffer buffer, Vector3f value) {
		if(buffer != null)buffer.put(value);
	}
	
	private void setValue(NativeFloatBuffer buffer, int idx, float value) {
		if(buffer != null)buffer.set(idx, value);
	}
	
	private void setValue(NativeFloatBuffer buffer, int idx, Vector3 value) {
		if(buffer != null)buffer.set(idx, value);
	}
	
	private void setValue(NativeFloatBuffer buffer, int idx, Vector3f value) {
		if(buffer != null)buffer.set(idx, value);
	}
	
	/**
	 * Rebuilds bakeVertex from scratch: step 1 sizes the merged buffers and records each entry's
	 * offsets, and step 2 writes transformed positions and normals at those offsets and appends
	 * triangles, UVs, tangents and bitangents in entry order, clearing both pending flags on every
	 * entry.
	 */
	private void regenBake() {
		// Step 1: Prepare
		if(bakeVertex != null)bakeVertex.deepDestroy();
		bakeVertex = new Vertex();
		
		NativeFloatBuffer bakedVertices, bakedNormals, bakedUVs, bakedTangents, bakedBitangents;
		NativeIntBuffer bakedTriangles;
		
		// Running totals in floats, or in indices for triangles; vCount counts every entry,
		// including those with no vertex, and is the progress divisor.
		int bakeVertexCount = 0, bakeTriangleCount = 0, bakeUVCount = 0, bakeNormalCount = 0, bakeTangentCount = 0, bakeBiTangentCount = 0, vCount = 0;
		
		for(int i = 0; i < bakeDataList.size(); i++) {
			BakeData bakeData = bakeDataList.get(i);
			vCount ++;
			Vertex vertex = bakeData.vertex;
			if (vertex == null) continue;

			int currVertexCount = 0;
			NativeFloatBuffer vBuffer = vertex.getVertices();
			if (vBuffer != null) {
				currVertexCount = vBuffer.capacity();
				bakeData.bakeOffset.vertices = bakeVertexCount;
				bakeData.bakeOffset.verticesCount = currVertexCount;
			} else {
				// -1 marks an absent buffer; compareCurrentVertexSize later checks against it.
				bakeData.bakeOffset.verticesCount = -1;
			}
			
			NativeIntBuffer indicesBuffer = vertex.getTriangles();
			if (indicesBuffer != null) {
				int indicesCount = indicesBuffer.capacity();
				bakeData.bakeOffset.triangles = bakeTriangleCount;
				// Triangle offsets count indices, not vertices.
				bakeTriangleCount += indicesCount;
				bakeData.bakeOffset.trianglesCount = indicesCount;
			} else {
				bakeData.bakeOffset.trianglesCount = -1;
			}
			
			NativeFloatBuffer normalsBuffer = vertex.getNormals();
			if (normalsBuffer != null) {
				int normalsCount = normalsBuffer.capacity();
				bakeData.bakeOffset.normals = bakeNormalCount;
				bakeData.bakeOffset.normalsCount = normalsCount;
			} else {
				bakeData.bakeOffset.normalsCount = -1;
			}
			
			NativeFloatBuffer uvsBuffer = vertex.getUVs();
			if (uvsBuffer != null) {
				int uvsCount = uvsBuffer.capacity();
				bakeData.bakeOffset.uvs = bakeUVCount;
				bakeData.bakeOffset.uvsCount = uvsCount;
			} else {
				bakeData.bakeOffset.uvsCount = -1;
			}
			
			NativeFloatBuffer tangentsBuffer = vertex.getTangents();
			if (tangentsBuffer != null) {
				int tangentsCount = tangentsBuffer.capacity();
				bakeData.bakeOffset.tangents = bakeVertexCount;
				bakeData.bakeOffset.tangentsCount = tangentsCount;
			} else {
				bakeData.bakeOffset.tangentsCount = -1;
			}
			
			NativeFloatBuffer biTangentsBuffer = vertex.getBiTangents();
			if (biTangentsBuffer != null) {
				int biTangentsCount = biTangentsBuffer.capacity();
				bakeData.bakeOffset.biTangents = bakeVertexCount;
				bakeData.bakeOffset.biTangentsCount = biTangentsCount;
			} else {
				bakeData.bakeOffset.biTangentsCount = -1;
			}
			
			// Normals, tangents and bitangents advance by the position float count, so they share
			// each model's position offset, while UVs advance two floats per vertex; e.g. models
			// of 9 and 6 position floats get position offsets 0 and 9 and UV offsets 0 and 6.
			bakeVertexCount += currVertexCount;
			bakeNormalCount += currVertexCount;
			bakeUVCount += currVertexCount / 3 * 2;
			bakeTangentCount += currVertexCount;
			bakeBiTangentCount += currVertexCount;
		}
		// Every float buffer is sized by the total position float count; when that total is 0, all
		// but the positions buffer are null.
		bakedVertices = BufferUtils.createNativeFloatBuffer(bakeVertexCount);
		bakedNormals = newBuffer(bakeVertexCount);
		bakedUVs = newBuffer(bakeVertexCount);
		bakedTangents = newBuffer(bakeVertexCount);
		bakedBitangents = newBuffer(bakeVertexCount);
		
		bakedTriangles = BufferUtils.createNativeIntBuffer(bakeTriangleCount);
		
		// VBO use starts off on every merged buffer; activateVBOs turns it back on after enough
		// unchanged calls.
		bakedVertices.setVboEnabled(false);
		setVBO(bakedNormals, false);
		setVBO(bakedUVs, false);
		setVBO(bakedTangents, false);
		setVBO(bakedBitangents, false);
		bakedTriangles.setVboEnabled(false);
		
		vbosDisabled = true;
		
		// Step 2: Generate
		int vertexCount = 0, totalBakes = 0;
		// Reset before the loop so progress reflects only this regen.
		bakeGenPercentage.set(0);
		for(int x = 0; x < bakeDataList.size(); x++) {
			BakeData bakeData = bakeDataList.get(x);
			totalBakes ++;
			Vertex objVertex = bakeData.vertex;
			if (objVertex == null) {
				bakeData.pendingGen = false;
				bakeData.pendingUpdate = false;
				continue;
			}

			// vi is the number of vertices written before this model (vertexCount counts floats,
			// so it is divided by three); it is the base passed to putIncremented with this
			// model's indices.
			int vi = vertexCount / 3;
			// The stored matrix is read column-major (rowMajor false).
			tmpMatrix.set(bakeData.matrix, false);

			NativeFloatBuffer vBuffer = objVertex.getVertices();
			if(vBuffer != null)vBuffer.position(0);
			
			NativeFloatBuffer nBuffer = null;
			if (objVertex.getNormals() != null) {
				nBuffer = objVertex.getNormals();
				nBuffer.position(0);
			}
			
			int thisModelVertices = vBuffer != null ? vBuffer.capacity() / 3 : 0;
			// Positions are written at the recorded offset rather than appended; normals use the
			// same index i, so they expect three floats per vertex, like positions.
			for (int i = 0; vBuffer != null && i < vBuffer.capacity(); i += 3) {
				tmpVertice.x = vBuffer.get(i);
				tmpVertice.y = vBuffer.get(i + 1);
				tmpVertice.z = vBuffer.get(i + 2);
				tmpMatrix.mult(tmpVertice, tmpVertice);
				setValue(bakedVertices, bakeData.bakeOffset.vertices + i, tmpVertice);
				vertexCount += 3;
				
				if(nBuffer != null) {
					tmpNormal.set(0f, 0f, 0f);
					// If reading or transforming a normal throws, that vertex gets the normal (0,
					// 1, 0) and the bake continues.
					try {
						tmpNormal.x = nBuffer.get(i);
						tmpNormal.y = nBuffer.get(i + 1);
						tmpNormal.z = nBuffer.get(i + 2);
						tmpMatrix.multNormal(tmpNormal, tmpNormal);
						tmpNormal.normalizeLocal();
					}catch(Exception | Error e) {System.out.println("Normal failed at vertices buffer and normals buffer");
						tmpNormal.set(0f, 1f, 0f);}
					setValue(bakedNormals, bakeData.bakeOffset.normals + i, tmpNormal);
				}
			}
			
			NativeIntBuffer indicesBuffer = objVertex.getTriangles();
			if (indicesBuffer != null) {
				// Indices are appended in entry order, matching the triangle offsets from step 1.
				bakedTriangles.putIncremented(indicesBuffer, vi);
			}
			
			NativeFloatBuffer uvsBuffer = objVertex.getUVs();
			if (uvsBuffer != null) {
				uvsBuffer.position(0);
				// UVs are appended, then padded with zero pairs up to the model's vertex count;
				// e.g. 3 vertices with 4 UV floats (2 pairs) get one extra (0, 0) pair.
				put(bakedUVs, uvsBuffer, uvsBuffer.capacity());
				int fillSize = 0, currSize = uvsBuffer.capacity() / 2;
				if(currSize < thisModelVertices)fillSize = thisModelVertices - currSize;
				if(fillSize > 0) {
					while (fillSize > 0) {
						put(bakedUVs, 0f, 0f);
						fillSize--;
					}
				}
			} else {
				// A model without UVs still takes two zero floats per vertex, keeping later models
				// aligned.
				putFill(bakedUVs, 0f, thisModelVertices * 2);
			}
			
			NativeFloatBuffer tangentsBuffer = objVertex.getTangents();
			if (tangentsBuffer != null) {
				tangentsBuffer.position(0);
				put(bakedTangents, tangentsBuffer);
				// Tangents are padded with zero triples in the same way, and bitangents below
				// likewise.
				int fillSize = 0, currSize = tangentsBuffer.capacity() / 3;
				if(currSize < thisModelVertices)fillSize = thisModelVertices - currSize;
				if(fillSize > 0) {
					while (fillSize > 0) {
						put(bakedTangents, 0f, 0f, 0f);
						fillSize--;
					}
				}
			} else {
				putFill(bakedTangents, 0f, thisModelVertices * 3);
			}
			
			NativeFloatBuffer bitangentsBuffer = objVertex.getBiTangents();
			if (bitangentsBuffer != null) {
				bitangentsBuffer.position(0);
				put(bakedBitangents, bitangentsBuffer);
				int fillSize = 0, currSize = bitangentsBuffer.capacity() / 3;
				if(currSize < thisModelVertices)fillSize = thisModelVertices - currSize;
				if(fillSize > 0) {
					while (fillSize > 0) {
						put(bakedBitangents, 0f, 0f, 0f);
						fillSize--;
					}
				}
			} else {
				putFill(bakedBitangents, 0f, thisModelVertices * 3);
			}
			// E.g. the 3rd of 4 entries sets 75; an entry skipped for lacking a vertex does not
			// update it.
			float prc = (float)totalBakes / vCount;
			bakeGenPercentage.set((int) (prc * 100));
			
			bakeData.pendingGen = false;
			bakeData.pendingUpdate = false;
		}
		
		// Each buffer is rewound to 0 before being attached, since the appends in step 2 moved the
		// positions.
		bakedVertices.position(0);
		bakeVertex.setVertices(bakedVertices);
		setPosition(bakedNormals, 0);
		bakeVertex.setNormals(bakedNormals);
		setPosition(bakedUVs, 0);
		bakeVertex.setUVs(bakedUVs);
		bakedTriangles.position(0);
		bakeVertex.setTriangles(bakedTriangles);
		setPosition(bakedTangents, 0);
		bakeVertex.setTangents(bakedTangents);
		setPosition(bakedBitangents, 0);
		bakeVertex.setBiTangents(bakedBitangents);
					
		bakeVertex.getBoundingBox();
		bakeVertex.getBoundingSize();
	}
	
	/**
	 * Rewrites only the positions and normals of entries with pendingUpdate, in place at their
	 * recorded offsets and with the current matrix; UVs, tangents, bitangents and triangles stay
	 * as baked. It relies on the layout from the last regen and runs only when workBakeRenderers
	 * set no regen.
	 */
	private void updateBake() {
		NativeFloatBuffer bakedVertices = bakeVertex.getVertices();
		NativeFloatBuffer bakedNormals = bakeVertex.getNormals();
		
		// Only the position and normal buffers are modified, so only their VBO use is turned off.
		bakedVertices.setVboEnabled(false);
		setVBO(bakedNormals, false);
		vbosDisabled = true;
		
		for(int x = 0;x < bakeDataList.size();x++) {
			BakeData bakeData = bakeDataList.get(x);
			if(bakeData.pendingUpdate) {
				//merge vertex data
				Vertex vertex = bakeData.vertex;
				// Same column-major read as in regenBake.
				tmpMatrix.set(bakeData.matrix, false);
				
				NativeFloatBuffer vb = vertex.getVertices();
				for(int i = 0;vb != null && i < vb.capacity();i += 3) {
					tmpVertice.x = vb.get(i);
					tmpVertice.y = vb.get(i + 1);
					tmpVertice.z = vb.get(i + 2);
					tmpMatrix.mult(tmpVertice, tmpVertice);
					
					bakedVertices.set(bakeData.bakeOffset.vertices + i, tmpVertice);
				}
				
				NativeFloatBuffer nb = vertex.getNormals();
				if(nb != null) {
					for(int i = 0;i < nb.capacity();i += 3) {
						tmpVertice.x = nb.get(i);
						tmpVertice.y = nb.get(i + 1);
						tmpVertice.z = nb.get(i + 2);
						tmpMatrix.multNormal(tmpVertice, tmpVertice);
						
						bakedNormals.set(bakeData.bakeOffset.normals + i, tmpVertice);
					}
				}
				
				bakeData.pendingUpdate = false;
			}
		}
		
		bakedVertices.position(0);
		setPosition(bakedNormals, 0);
		
		// Positions moved, so the bounds are recalculated before the getters run.
		bakeVertex.recalculateBoundingBox();
		bakeVertex.getBoundingBox();
		bakeVertex.getBoundingSize();
	}
	
	/**
	 * Returns null while an async job is pending or after an async pass cleared the bake, so a
	 * queued job's partly written buffers are not handed out.
	 */
	public Vertex getBakeVertex() {
		if(!asyncWorking.get() && bakeFinished.get())
		return bakeVertex;
		return null;
	}
	
	/**
	 * Unlike getBakeVertex, this ignores bakeFinished: it is true whenever no async work is
	 * running and a merged vertex exists.
	 */
	public boolean hasRenderableBake() {
		if(asyncWorking.get())return false;
		return bakeVertex != null;
	}
	
	/**
	 * Per-entry placement in the merged buffers: start offsets in floats (indices for triangles)
	 * and the source buffer capacities seen at the last regen, with -1 where a buffer was absent.
	 */
	static class BakeOffset{
		int vertices, triangles, normals, uvs, tangents, biTangents;
		
		int verticesCount, trianglesCount, normalsCount, uvsCount, tangentsCount, biTangentsCount;
	}
	
	/**
	 * Per-renderer snapshot: the Vertex last baked, its render matrix, the GUIDs last seen, and
	 * the flags that tell workBakeRenderers which rebuild is needed.
	 */
	static class BakeData{
		ModelRenderer modelRenderer;
		Vertex vertex;
		/**
		 * Checked against the renderer's render matrix with MatrixUtils.equals to detect movement.
		 */
		final float[] matrix = new float[16];
		int vertexValuesGUID = 0, vertexBuffersGUID = 0;
		
		final BakeOffset bakeOffset = new BakeOffset();
		
		/**
		 * pendingUpdate asks for positions and normals to be rewritten, and pendingGen asks for a
		 * full regen; regenBake clears both, and updateBake clears only pendingUpdate.
		 */
		boolean pendingUpdate = true, pendingGen = false;
		
		/**
		 * -2 is replaced in the constructor by the renderer's current ID.
		 */
		int matrixFrameID = -2;
		
		BakeData(ModelRenderer modelRenderer){
			this.modelRenderer = modelRenderer;
			setMatrix(modelRenderer.getRenderMatrix());
			this.matrixFrameID = modelRenderer.matrixFrameID;
			
			setVertex(modelRenderer.getVertex());
			pendingGen = true;
		}
		
		/**
		 * Returns true and sets pendingUpdate only when the values differ, not when the same
		 * values arrive with a new frame ID.
		 */
		boolean updateMatrix(float[] matrix) {
			if(!compareMatrix(matrix)) {
				setMatrix(matrix);
				pendingUpdate = true;
				return true;
			}
			return false;
		}
		
		void setMatrix(float[] matrix) {
			MatrixUtils.copy(matrix, this.matrix);
		}
		
		boolean compareMatrix(float[] matrix) {
			return MatrixUtils.equals(this.matrix, matrix);
		}
		
		/**
		 * Returns true when the renderer now holds a different Vertex object, which is adopted
		 * along with its GUIDs, or when the held vertex's buffers GUID changed.
		 */
		boolean updateVertex(Vertex vertex) {
			if(!compareVertex(vertex)) {
				setVertex(vertex);
				pendingGen = true;
				return true;
			}
			
			if(compareGUIDs(vertex))return true;
			return false;
		}
		
		/**
		 * Only a buffers GUID change sets pendingGen and returns true; a values-only change sets
		 * pendingUpdate and returns false. Either way both GUIDs are resynced, so the same change
		 * is reported once.
		 */
		private boolean compareGUIDs(Vertex vertex) {
			if(this.vertexBuffersGUID != vertex.getBuffersGUID()) {
				pendingGen = true;
				setGUIDs(vertex);
				return true;
			}else if(this.vertexValuesGUID != vertex.getValuesGUID()){
				pendingUpdate = true;
				setGUIDs(vertex);
			}
			return false;
		}
		
		void setGUIDs(Vertex vertex) {
			this.vertexValuesGUID = vertex.getValuesGUID();
			this.vertexBuffersGUID = vertex.getBuffersGUID();
		}
		
		/**
		 * Adopting a vertex also records its GUIDs, so it is not reported as changed on the next
		 * check.
		 */
		void setVertex(Vertex vertex) {
			this.vertex = vertex;
			setGUIDs(vertex);
		}
		
		boolean compareVertex(Vertex vertex) {
			return this.vertex == vertex;
		}
		
	}
	
}
