/*
 * Draws a sky mesh around the camera into an output framebuffer with a post-processing shader.
 * When the camera uses a solid-color background it draws an unrotated cube tinted by the camera's
 * color; otherwise it takes the texture, colors, mesh type and rotation from the world's light
 * settings. Each call rebuilds one shared model matrix: translated to the camera, rotated, then
 * scaled by render distance. Binding, matrix upload and drawing go through the Listener given in
 * start, which must run before render.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default.Skybox;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderCache;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.PostProcessing;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.VertexAttach;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

public class SimpleSkyboxRenderer {
    /**
     * Built in start from the renderer's simpleSkybox template; render dereferences it, so start
     * has to be called first.
     */
    private PostProcessing skyboxShader;

    /**
     * 4x4 model matrix reused across calls: reset to identity and rebuilt on every render, then
     * handed to the listener for the draw.
     */
    private float[] modelMatrix = new float[16];
	/**
	 * Shader condition set on every render to whether the sky texture is renderable.
	 */
	private static final String hasAlbedoCondition = "hasAlbedo";
	
	private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
	private final ShaderAttribute clearColorAttribute = new ShaderAttribute("clearColor");
	private final ShaderAttribute skyboxColorAttribute = new ShaderAttribute("skyboxColor");
	/**
	 * Accumulates the sky orientation; reset to identity on each render before use.
	 */
	private final Quaternion skyRot = new Quaternion();
	/**
	 * Scratch quaternion handed to createFromAxisAngle for each of the three axes.
	 */
	private final Quaternion skyRotTmp = new Quaternion();
	private Vertex cubemapVertex, panoramaVertex;
    
	private Listener listener;
	
	/**
	 * Callbacks that do the actual binding and drawing; render uses bind, bindMatrixes,
	 * bindVertex, the three-argument renderVertex, unbindVertex and unbind, in that order.
	 */
	public static interface Listener {
		public abstract void bind(FrameBuffer buffer);
		public abstract int bindGBufferHasInput(FrameBuffer buffer, ShaderAttributes attributes, int targetIndex);
		public abstract void bindMatrixes(
				float[] viewMatrix, float[] inverseViewMatrix, 
				float[] frustum, float[] frustumInverse, 
				ShaderAttributes attributes, ShaderCache cache
		);
		public abstract void drawFSQ(ShaderAttributes attributes);
		public abstract void renderVertex(Vertex vertex);
		public abstract VertexAttach bindVertex(ShaderAttributes attributes, Vertex vertex);
		public abstract void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix);
		public abstract void unbindVertex(VertexAttach vao);
		public abstract void unbind(FrameBuffer buffer);
	}
	
	/**
	 * Loads the cube and panorama meshes once so render only picks between them.
	 */
	public void start(SceneRenderer renderer, SimpleSkyboxRenderer.Listener listener) {
		this.skyboxShader = PostProcessing.build(renderer.posTemplates.simpleSkybox);
		this.listener = listener;
		this.cubemapVertex = Vertex.loadPrimitive(Vertex.Primitive.CUBEMAP);
		this.panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
	}
	
	public void disabledRepeat() {
	}
    
	/**
	 * Render the simple skybox
	 * */
	public void render(
			final SceneRenderer renderer, final Camera camera,
			final float[] viewMatrix, final float[] viewMatrixInverse,
			final float[] frustumMatrix, final float[] frustumMatrixInverse,
			final List<Light> lights, final List<MaterialReference> materials, 
			final FrameBuffer outBuffer, final World world
	) {
		final Vertex vertex;
		final TextureInstance skybox;
		final ColorINT panoramaColor, clearColor;
		final float scaleMultipler;
		
		// Solid-color path: no texture, cube mesh, camera color as clear color and no panorama
		// color, which later becomes white.
		if(camera.getBackgroundType() == Camera.BackgroundType.SolidColor) {
			scaleMultipler = 0.57f;
			skybox = null;
			vertex = this.cubemapVertex;
			clearColor = camera.solidColor;
			panoramaColor = null;
			
			// Construct the modelMatrix of the skybox
			MatrixUtils.setIdentity(this.modelMatrix);
			
			// Centering the mesh on the render camera position keeps it at a constant distance
			// however the camera moves.
			MatrixUtils.translate(this.modelMatrix, camera.getRenderCameraPosition());
			
			this.skyRot.setIdentity();
			
			MatrixUtils.rotate(this.modelMatrix, skyRot);
			
			// With a render distance of 100 the cube is scaled by 100 * 0.57 = 57.
			MatrixUtils.scale(this.modelMatrix, camera.getRenderDistance() * scaleMultipler);
		}else {
			final LigthSettings settings;
			settings = world.getLigthSettings();
			
			// Prepare data for the skybox
			skybox = settings.getTexture();
			clearColor = settings.clearColor;
			panoramaColor = settings.skyboxColor;
			
			// Only Panorama selects the panorama mesh and a 0.95 factor (distance 100 gives 95);
			// every other type falls back to the cube at 0.57.
			switch(settings.skyboxType) {
			case Panorama: scaleMultipler = 0.95f; vertex = this.panoramaVertex; break;
			default: scaleMultipler = 0.57f; vertex = this.cubemapVertex; break;
			}
			
			// Construct the modelMatrix of the skybox
			MatrixUtils.setIdentity(this.modelMatrix);
			
			MatrixUtils.translate(this.modelMatrix, camera.getRenderCameraPosition());
			
			// Apply the skybox rotation from the light settings
			this.skyRot.setIdentity();
			// Rotations are multiplied in Y, X, Z order; quaternion products do not commute, so
			// reordering these lines changes the final orientation.
			this.skyRot.mulLocal(Quaternion.createFromAxisAngle(0f, 1f, 0f, settings.skyboxRotationY, skyRotTmp)); //Y
			this.skyRot.mulLocal(Quaternion.createFromAxisAngle(1f, 0f, 0f, settings.skyboxRotationX, skyRotTmp)); //X
			this.skyRot.mulLocal(Quaternion.createFromAxisAngle(0f, 0f, 1f, settings.skyboxRotationZ, skyRotTmp)); //Z
			MatrixUtils.rotate(this.modelMatrix, skyRot);
			
			MatrixUtils.scale(this.modelMatrix, camera.getRenderDistance() * scaleMultipler);
		}
		
		// The output buffer is bound here and unbound at the end whether or not the shader
		// prepares.
		this.listener.bind(outBuffer);
		
		final PostProcessing postShader = this.skyboxShader;
		final RenderPass pass = postShader.renderPass;
		
		// Control if the render has albedo
		pass.setCondition(hasAlbedoCondition, TextureInstance.isRenderable(skybox));
		
		final ShaderBinder shaderBinder;
		shaderBinder = postShader.shaderBinder;
		
		// When this is false nothing is drawn; a message is printed and the buffer is still
		// unbound.
		if(pass.prepareRender()) {
			try {
				BlendUtils.enableBlend();
				
				// Thrown inside the try, so it is printed by the catch below and endRender still
				// runs.
				if(shaderBinder == null) {
					throw new NullPointerException("Shader binder can't be null");
				}
				
				final Shader shader = pass.bindShader();
				final ShaderAttributes shaderAttributes = pass.getShaderAttributes();
				final ShaderCache shaderCache = pass.getShaderCache();
				// Next free texture unit; bindPos starts at 0 and returns the count it leaves, and
				// the albedo is bound at that unit.
				int SHANDER_TEXTURE_QUANTITY = 0;
				
				// 1) Upload general matrixes
				this.listener.bindMatrixes(
					viewMatrix, viewMatrixInverse,
					frustumMatrix, frustumMatrixInverse,
					shaderAttributes, shaderCache
				);
				
				// 2) Upload renderer planes
				SHANDER_TEXTURE_QUANTITY = shaderBinder.bindPos(null, shader, SHANDER_TEXTURE_QUANTITY, shaderAttributes);
				
				// 3) Bind albedo
				if(this.albedoAttribute.present(shader)) {
					// The white texture keeps the albedo sampler bound when no renderable sky
					// texture exists.
					if (TextureInstance.isRenderable(skybox)) {
						SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, skybox, this.albedoAttribute.get());
					}else {
						SceneRenderer.bindTexture(SHANDER_TEXTURE_QUANTITY, TextureManager.whiteTexture, this.albedoAttribute.get());
					}
				}
				
				// 4) Upload panorama settings
				if(this.clearColorAttribute.present(shader)) {
					// clearColor comes from the camera or the light settings and is dereferenced
					// without a null check.
					OGLES.glUniform4f(this.clearColorAttribute.get(), clearColor.getFRed(), clearColor.getFGreen(), clearColor.getFBlue(), clearColor.getFAlpha());
				}
				
				if(this.skyboxColorAttribute.present(shader)) {
					if(panoramaColor != null) {
						OGLES.glUniform4f(this.skyboxColorAttribute.get(), panoramaColor.getFRed(), panoramaColor.getFGreen(), panoramaColor.getFBlue(), panoramaColor.getFAlpha());
					}else {
						// Falls back to opaque white (1, 1, 1, 1) when there is no panorama color,
						// as in the solid-color path.
						OGLES.glUniform4f(this.skyboxColorAttribute.get(), 1f, 1f, 1f, 1f);
					}
				}
				
				// 5) Render the vertex
				final VertexAttach vertexAttach = this.listener.bindVertex(shaderAttributes, vertex);
	        	this.listener.renderVertex(shaderAttributes, vertex, this.modelMatrix);
	        	
	        	this.listener.unbindVertex(vertexAttach);
	        	
			}catch(Exception | Error e) {
				// Exceptions and Errors alike are printed and swallowed, so a failed draw still
				// reaches endRender.
				Throwable throwable = e;
				throwable.printStackTrace();
			}
			pass.endRender();
		}else {
			System.out.println("Simple skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
		}
		
		this.listener.unbind(outBuffer);
	}
}
