/*
 * Wraps one Vertex from SUIBorderedModel.newVertex and rescales its positions only when the
 * requested size or border differs from the cached scale, bx and by, so repeated calls with the
 * same values do no work.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Model;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeIntBuffer;

public class SUIVertex {

    private final Vertex vertex;
    private final Vector2 scale;
    private int bx, by;

    public SUIVertex() {
        vertex = SUIBorderedModel.newVertex();
        // Sentinel size so the first update with a real size rescales.
        scale = new Vector2(-9999.0f);
        bx = by = 4;
    }

    public void updateWithoutBorder(int w, int h) {
        // Sentinel borders cached instead of real ones, so a later update with any ordinary border
        // sees a change and rescales instead of keeping the equal-thirds layout.
        int bx = -99999;
        int by = -99999;

        if (!scale.equally(w, h) || this.bx != bx || this.by != by) {
            scale.set(w, h);
            this.bx = bx;
            this.by = by;

            SUIBorderedModel.scaleWithoutBorder(vertex.getVertices(), w, h);
        }
    }

    public void update(int w, int h, int border) {
        update(w, h, border, border);
    }

    public void update(int w, int h, int bx, int by) {
        // The cached values are overwritten before scaling, so the next identical call skips the
        // work.
        if (!scale.equally(w, h) || this.bx != bx || this.by != by) {
            scale.set(w, h);
            this.bx = bx;
            this.by = by;

            SUIBorderedModel.scale(vertex.getVertices(), w, h, bx, by);
        }
    }

    public Vertex getVertex() {
        return vertex;
    }

    public NativeFloatBuffer getVertices() {
        return vertex.getVertices();
    }

    public NativeFloatBuffer getUVs() {
        return vertex.getUVs();
    }

    public NativeIntBuffer getTriangles() {
        return vertex.getTriangles();
    }

}
