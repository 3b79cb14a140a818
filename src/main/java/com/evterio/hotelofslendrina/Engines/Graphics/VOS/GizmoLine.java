/*
 * Holds the two endpoint vectors of a gizmo line, storing the given references without copying
 * them.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

/**
 * Linha de gizmo entre dois pontos.
 */
public class GizmoLine {

    public Vector3 from;
    public Vector3 to;

    public GizmoLine(Vector3 from, Vector3 to){
        this.from = from;
        this.to = to;
    }
}
