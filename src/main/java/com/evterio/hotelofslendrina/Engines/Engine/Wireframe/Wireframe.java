/*
 * Holds per-object wireframe settings (mesh, color, line width, transform and an optional camera
 * filter) and registers itself with WireframeRenderer when constructed. The render flag is a
 * one-frame permit: update() sets it, allowRender() reads it, and setRendered() clears it, which
 * the renderer's posRender does for every live wireframe. removeFromController() unregisters it.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Wireframe;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

public class Wireframe {

    private boolean render;
    private Vertex vertex;
    private ColorINT colorINT;
    /**
     * Always 16 floats, a 4x4 matrix; both setters write into this array instead of replacing it,
     * so the caller may reuse its own array afterwards.
     */
    private final float[] renderMatrix;
    private int lineWidth;
    private boolean renderOnlyEditorMode;
    private Camera allowedCamera;

    public Wireframe() {
        render = false;
        vertex = null;
        colorINT = new ColorINT();
        allowedCamera = null;
        renderOnlyEditorMode = false;
        renderMatrix = new float[16];
        lineWidth = 1;
        WireframeRenderer.add(this);
    }

    public void update(){
        render = true; // Allow to render
    }

    /**
     * A null allowedCamera lets every camera through; otherwise only that exact instance passes,
     * compared by reference.
     */
    public boolean filterCamera(Camera camera){
        return allowedCamera == null || allowedCamera == camera;
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    public void setRenderMatrix(float[] renderMatrix) {
        MatrixUtils.copy(renderMatrix, this.renderMatrix);
    }

    public void setRenderMatrix(Matrix4 renderMatrix){
        renderMatrix.fillFloatArray(this.renderMatrix, true);
    }

    public Vertex getVertex() {
        return vertex;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public ColorINT getColorINT() {
        return colorINT;
    }

    public void setColorINT(ColorINT colorINT) {
        // Rejecting null keeps colorINT non-null, since the constructor also starts it with a
        // fresh ColorINT.
        if(colorINT == null)
            throw new NullPointerException("color can't be null");

        this.colorINT = colorINT;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isRenderOnlyEditorMode() {
        return renderOnlyEditorMode;
    }

    public void setRenderOnlyEditorMode(boolean renderOnlyEditorMode) {
        this.renderOnlyEditorMode = renderOnlyEditorMode;
    }

    public Camera getAllowedCamera() {
        return allowedCamera;
    }

    public void setAllowedCamera(Camera allowedCamera) {
        this.allowedCamera = allowedCamera;
    }

    public boolean allowRender(){ return render; }

    public void setRendered(){ render = false; }

    public void removeFromController(){
        WireframeRenderer.remove(this);
    }
}
