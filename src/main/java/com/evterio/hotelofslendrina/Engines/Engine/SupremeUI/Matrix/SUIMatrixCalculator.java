/*
 * Calculates a matrix for the first active SUIRect on each object, visiting every object in the
 * loaded world depth-first from the roots. Each rect is given the global matrix of the nearest
 * rect above it, plus a flag saying whether some ancestor's matrix changed.
 * Core.worldController.loadedWorld must be set before calculate runs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Matrix;

import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;

import java.util.List;

/**
 * role: Responsavel por calcular as matrizes de cada elemento que possui Rect
 * dependencies: {@link Core#worldController}
 */
public class SUIMatrixCalculator {

    public void calculate() {
        List<GameObject> objectList = Core.worldController.loadedWorld.getObjects();
        for(int i=0; i < objectList.size(); i++) {
            GameObject gameObject = objectList.get(i);
            // Root objects start with no parent matrix, no changed flag and no parent rect.
            calculateMatrices(gameObject,null,false,null);
        }
    }

    /**
     * Takes the values passed down from ancestors. If the object has an active SUIRect, that
     * rect's global matrix and changed flag replace them for this object's children. The parent
     * rect handed down is the last SUIRect seen on the object, even an inactive one, or null if
     * there is none.
     */
    private void calculateMatrices(GameObject gameObject, float[] parentGlobal, boolean parentChangedMatrix, SUIRect parent) {
        SUIRect suiRect = null;

        for (int x = 0; x < gameObject.componentCount(); x++) {
            Component component = gameObject.componentAt(x);

            if(component instanceof SUIRect) {
                suiRect = (SUIRect) component;
                if(suiRect.isHierarchyActive()) {
                    parentChangedMatrix = suiRect.calculateMatrix(parentGlobal,parentChangedMatrix,parent);
                    parentGlobal = suiRect.getGlobalMatrix();
                    // Only the first active SUIRect is used; any later SUIRect components on the
                    // same object are skipped.
                    break;
                }
            }
        }

        for(int i = 0; i < gameObject.getChildren().size(); i++) {
            GameObject go = (GameObject) gameObject.getChildren().get(i);

            calculateMatrices(go,parentGlobal,parentChangedMatrix,suiRect);
        }
    }

}
