/*
 * Stores an ordered list of Vector3 waypoints, filled by appendPoint as NavData.findPath does and
 * read by index. mergeClosePoints collapses points close to one another in place, mutating the
 * kept points and dropping the absorbed ones.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Path {

    private final List<Vector3> points = new ArrayList<>();
    /**
     * Scratch list for one merge step, emptied right after its points are removed.
     */
    private final List<Vector3> removePoints = new ArrayList<>();

    public int pointCount(){
        return points.size();
    }

    public Vector3 pointAt(int x){
        // Throws IndexOutOfBoundsException for x outside 0 to pointCount() - 1.
        return points.get(x);
    }

    public Path appendPoint(Vector3 vector3){
        points.add(vector3);
        return this;
    }

    public void mergeClosePoints(float mergeDistance){
        // Squared once before comparing with sqrtDistance: mergeDistance 0.5 becomes 0.25.
        mergeDistance *= mergeDistance;

        boolean rollBack = true;
        int start = 0;

        while (rollBack){
            rollBack = false;

            for(int i = start; i < points.size(); i++){
                Vector3 point = points.get(i);

                for(int x = 0; x < points.size(); x++){
                    if(x != i){
                        Vector3 point2 = points.get(x);

                        // Identity check skips the same Vector3 object stored at another index.
                        if(point2 != point){
                            if(point.sqrtDistance(point2) < mergeDistance){
                                removePoints.add(point2);

                                // Averaging in place: a point at 0 absorbing one at 0.2 moves to
                                // 0.1; each further absorbed point halves the gap again, so later
                                // ones weigh more.
                                point.addLocal(point2);
                                point.divLocal(2f);
                            }
                        }
                    }
                }

                // After any merge the list has changed, so the scan restarts at index i and
                // repeats until a full pass finds nothing to merge.
                if(!removePoints.isEmpty()){
                    points.removeAll(removePoints);
                    removePoints.clear();

                    rollBack = true;
                    start = i;
                    break;
                }
            }
        }
    }
}
