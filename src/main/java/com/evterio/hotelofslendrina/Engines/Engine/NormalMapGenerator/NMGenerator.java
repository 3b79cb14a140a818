package com.evterio.hotelofslendrina.Engines.Engine.NormalMapGenerator;

import JAVARuntime.Texture;

import com.evterio.hotelofslendrina.Activities.Editor.Tasks.Callbacks;
import com.evterio.hotelofslendrina.Activities.Editor.Tasks.EditorTask;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.VOS.FSQ;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NMGenerator {

    /**
     * Static and synchronized, shared by all instances and by the static enqueue and handle
     * methods.
     */
    private static final List<GenQueue> queue = Collections.synchronizedList(new ArrayList<GenQueue>());
    /**
     * Lets handle keep at most one job in the queue. It is cleared by that job's listener, when
     * update drops a job it cannot render, or by lostContext.
     */
    private static boolean nmGenEnqueued = false;
    private EditorTask editorTask;

    private FrameBuffer frameBuffer;
    private FSQ fsq = null;

    private int maxCountRegistered = -1;

    /**
     * Does nothing for the first 10 frames.
     */
    public void update(int actualFrameCount) {

        if (actualFrameCount < 10) {
            return;
        }

        if (!queue.isEmpty()) {

            if (editorTask == null) {
                // Gerar um editor task
                editorTask = new EditorTask(new Callbacks() {
                    @Override
                    public String refresh() {

                        // Caso o tamanho da fila for 0
                        if (queue.size() == 0 && editorTask != null) {

                            // Modificar as callbacks do editorTask para informar sobre a finalização
                            editorTask.callbacks = new Callbacks() {
                                @Override
                                public String refresh() {
                                    return "NormalMaps finished";
                                }

                                @Override
                                public void onDestroy() {
                                    maxCountRegistered = -1;
                                    editorTask = null;
                                }
                            };

                            // Setar tempo para destruição
                            editorTask.setDestroyTime(1.0f);
                            editorTask = null;
                        }

                        return "NormalMaps -" + queue.size();
                    }

                    @Override
                    public void onDestroy() {
                        maxCountRegistered = -1;
                        editorTask = null;
                    }
                });
            }

            // Gerar Normal Map sequencialmente
            GenQueue genQueue = queue.get(0);
            if (genQueue.texture != null && genQueue.texture.isRenderable()) {
                // "//" is collapsed so that, for example, "/proj/" + "/" + "tex.png.nm" becomes
                // "/proj/tex.png.nm".
                File file = new File((ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + genQueue.texture.getFile() + ".nm").replace("//", "/"));
                // An existing file is reused instead of redrawn; in both branches a registered
                // ".nm" texture that is not renderable is reloaded.
                if (!file.exists()) {
                    draw(genQueue.texture);
                    frameBuffer.saveToFile(ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + genQueue.texture.getFile() + ".nm");
                    FileTexture texture = TextureManager.exists(genQueue.texture.getFile() + ".nm");
                    if (texture != null && !texture.isRenderable()) {
                        texture.reloadImmediate();
                    }
                } else {
                    FileTexture texture = TextureManager.exists(genQueue.texture.getFile() + ".nm");
                    if (texture != null && !texture.isRenderable()) {
                        texture.reloadImmediate();
                    }
                }
                genQueue.genQueueListener.onFinish(genQueue.userData, genQueue.texture, genQueue.texture.getFile() + ".nm");
            } else {
                // A job whose texture is missing or not renderable is discarded without calling
                // its listener.
                nmGenEnqueued = false;
            }

            // Removed after processing whether or not anything was rendered.
            queue.remove(genQueue);
        } else {
            // Deletar o FBO
            if (frameBuffer != null) {
                frameBuffer.delete();
                frameBuffer = null;
            }

            if (editorTask != null) {
                editorTask.callbacks = new Callbacks() {
                    @Override
                    public String refresh() {
                        return "NormalMaps finished";
                    }

                    @Override
                    public void onDestroy() {
                        maxCountRegistered = -1;
                        editorTask = null;
                    }
                };

                editorTask.setDestroyTime(1.0f);
                editorTask = null;
            }
        }
    }

    /**
     * The frame buffer is sized from the first albedo it sees and reused until the queue empties;
     * bind still receives each albedo's own size.
     */
    private void draw(FileTexture albedo) {

        // Instanciar o FrameBuffer, se necessário
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(albedo.getWidth(), albedo.getHeight());
        }

        // Bind no FBO
        frameBuffer.bind(albedo.getWidth(), albedo.getHeight(), 100);

        // Limpa o depth buffer
        OGLES.glClear(OGLES.GL_DEPTH_BUFFER_BIT);

        // Inicializar o FSQ
        if (fsq == null) {
            fsq = new FSQ();
            // Loaded once with the nmgen shader and kept across jobs.
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/nmgen");
        }

        int mProgram = fsq.getProgram();
        OGLES.glUseProgram(mProgram);
        int arcDimensions = OGLES.glGetUniformLocation(mProgram, "dimensions");
        OGLES.glUniform2f(arcDimensions, albedo.getWidth(), albedo.getHeight());
        int arcBiasLoc = OGLES.glGetUniformLocation(mProgram, "bias");
        OGLES.glUniform1f(arcBiasLoc, 80.0f);
        int arcInvertLocR = OGLES.glGetUniformLocation(mProgram, "invertR");
        OGLES.glUniform1f(arcInvertLocR, -1.0f);
        int arcInvertLocG = OGLES.glGetUniformLocation(mProgram, "invertG");
        OGLES.glUniform1f(arcInvertLocG, -1.0f);

        // With blending off, shader output overwrites the buffer; blending is turned back on after
        // unbind.
        OGLES.glDisable(OGLES.GL_BLEND);

        // Desenha o albedo para o FBO
        fsq.draw(albedo);

        frameBuffer.unbind(Screen.getWidth(), Screen.getHeight());
        OGLES.glEnable(OGLES.GL_BLEND);
    }

    /**
     * Drops a request if the same object or another request for the same texture instance is
     * already queued, even if its listener differs.
     */
    public static void enqueue(GenQueue genQueue) {
        if (!queue.contains(genQueue)) {

            for (int i = 0; i < queue.size(); i++) {
                GenQueue existing = queue.get(i);
                if (existing.texture == genQueue.texture) {
                    return;
                }
            }

            queue.add(genQueue);
        }
    }

    public static void handle(Texture albedo, Texture normalMap, final GenQueueListener listener) {

        if (nmGenEnqueued) {
            return;
        }

        boolean preced = false;

        if (normalMap == null) {
            preced = true;
        }

        if (normalMap != null && normalMap.instance instanceof FileTexture) {
            FileTexture texture = (FileTexture) normalMap.instance;
            if (texture.getFile().endsWith(".nm") && normalMap.instance.isEngineDefault()) {
                preced = true;
            }
        }

        if (!preced) {
            return;
        }

        if (albedo.instance instanceof FileTexture) {
            final FileTexture albedoFile = (FileTexture) albedo.instance;
            if (!albedo.instance.isEngineDefault() && albedoFile.isRenderable() && !albedoFile.getFile().contains("@@ASSET@@")) {
                nmGenEnqueued = true;
                // The wrapper forwards to the caller's listener and then clears the flag.
                enqueue(new GenQueue(albedoFile, new GenQueueListener() {
                    @Override
                    public void onFinish(Object userData, TextureInstance original, String fileName) {
                        listener.onFinish(userData, original, fileName);
                        nmGenEnqueued = false;
                    }
                }));
            }
        }
    }

    /**
     * Resets only the static queue and flag; instance buffers are untouched here.
     */
    public static void lostContext() {
        nmGenEnqueued = false;
        queue.clear();
    }
}
