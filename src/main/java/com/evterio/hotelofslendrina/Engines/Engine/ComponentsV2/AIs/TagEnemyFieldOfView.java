/*
 * Tracks which objects carrying a target tag are seen by the owning game object, and tests points,
 * spheres, cubes, meshes and lights against the same view. Each parallelUpdate stores the owner,
 * rebuilds a look-at view matrix from its global position, forward and up vectors, and builds a
 * square perspective projection reaching out to maxDistance. Frustum planes are recomputed only
 * when either matrix changes. Tagged objects then enter or leave the inViewObjects list, and the
 * observer is told of each change. The visibility methods read gameObject and the frustum, so
 * parallelUpdate must have run before they are called.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs;

import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.TagReference;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumVisibilityTester;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.TagSystem.Tag;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class TagEnemyFieldOfView {

    /**
     * Per-thread scratch objects shared by isVisible and calculateDistance, so callers on
     * different threads do not overwrite each other's temporaries; each call overwrites them.
     */
    private static final ThreadLocal<Matrix4> isVisibleMatrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Vector3> isVisibleVec3 = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    public interface Observer{
        void onObjectEnterView(GameObject gameObject);
        void onObjectExitView(GameObject gameObject);
    }

    /**
     * Wrapper built on first toJAVARuntime call and reused afterwards.
     */
    JAVARuntime.TagEnemyFieldOfView run;

    /**
     * Assigned on every parallelUpdate; the visibility methods dereference it.
     */
    private GameObject gameObject;
    private Observer observer;

    @Expose private boolean active=true;
    @Expose private TagReference targetsTag=new TagReference();
    @Expose private float fov = 45f;
    @Expose private float maxDistance = 10f;
    @Expose private float minDistance = 2f;

    private final FrustumVisibilityTester frustumVisibilityTester = new FrustumVisibilityTester();

    /**
     * removeInViewObjects collects leavers so inViewObjects is not shrunk while the loop is still
     * walking it by index.
     */
    private final List<GameObject> inViewObjects = new ArrayList<>();
    private final List<GameObject> removeInViewObjects = new ArrayList<>();

    private final float[] viewMatrix = new float[16];
    private final Vector3 tempCameraForward=new Vector3();
    private final Vector3 tempCameraGP=new Vector3();
    private final Vector3 tempCameraUP=new Vector3();
    /**
     * Sentinel start values that a real pose is unlikely to match, so the first update builds the
     * view matrix.
     */
    private final Vector3 lastCalculatedGP=new Vector3(-999999);
    private final Vector3 lastCalculatedForward=new Vector3(-999999);
    private final float[] frustumMatrix=new float[16];

    /**
     * A value of -1 can never equal the near plane of 0.1 or the ratio of 1, so the first
     * calculateFrustum always builds the projection.
     */
    private float calculatedMinimalDistance=-1f;
    private float calculatedMaxRD=-1f;
    private float calculatedFov=-1f;
    private float calculatedRatio=-1f;
    private float calculatedDiameter=-1f;

    /**
     * Called once per frame with the owner; the owner is stored even when inactive so the
     * visibility helpers stay usable.
     */
    public void parallelUpdate(GameObject gameObject){
        this.gameObject=gameObject;

        if(active){

            // Both calls run before the OR so that each one refreshes its own cache. Writing
            // viewChanged||frustumChanged with the calls inline would short-circuit and skip calculateFrustum
            // whenever the view changed.
            boolean viewChanged = calculateViewMatrix();
            boolean frustumChanged = calculateFrustum();

            if(viewChanged||frustumChanged)
                frustumVisibilityTester.calculateFrustum(frustumMatrix,viewMatrix);

            Tag tag = targetsTag.getTag();
            if(tag!=null){
                //remove objects that no longer carry the tag
                for(int i=0;i<inViewObjects.size();i++){
                    GameObject obj = inViewObjects.get(i);
                    if(!tag.syncContains(obj)){
                        if(observer!=null)observer.onObjectExitView(obj);
                        removeInViewObjects.add(obj);
                    }
                }
                inViewObjects.removeAll(removeInViewObjects);
                removeInViewObjects.clear();

                // The count is read once, so objects tagged during this loop are picked up on the
                // next update.
                final int c=tag.syncObjectCount();
                // Squared because globalSqrtDistance is compared with squared values here and in
                // the sphere tests; for example a minDistance of 2 gives 4.
                final float minDistanceSqrt=minDistance*minDistance;

                for(int i=0;i<c;i++){
                    final GameObject obj = tag.syncObjectAt(i);
                    // An object counts as seen when its position is inside the frustum or it is
                    // within minDistance of the owner, even behind it. Only the object's position
                    // is tested, not its bounds.
                    if(isPointVisible(obj.transform.getGlobalPositionX(),obj.transform.getGlobalPositionY(),obj.transform.getGlobalPositionZ()) || obj.transform.globalSqrtDistance(gameObject)<=minDistanceSqrt){
                        // contains is a linear scan, so each update costs tagged objects times
                        // in-view objects.
                        if (!inViewObjects.contains(obj)) {
                            if(observer!=null)observer.onObjectEnterView(obj);
                            inViewObjects.add(obj);
                        }
                    }else if(inViewObjects.contains(obj)){
                        if(observer!=null)observer.onObjectExitView(obj);
                        inViewObjects.remove(obj);
                    }
                }
            }

        }else{

            // Deactivating fires an exit event for every tracked non-null object and empties the
            // list, so enter events fire again after reactivation.
            if(observer!=null){
                for(int i=0;i<inViewObjects.size();i++){
                    GameObject obj = inViewObjects.get(i);
                    if(obj!=null)observer.onObjectExitView(obj);
                }
            }
            inViewObjects.clear();

        }

    }

    public int inViewCount(){ return inViewObjects.size(); }
    public GameObject inViewAt(int x){ return inViewObjects.get(x); }
    public Observer getObserver() {return observer;}
    public void setObserver(Observer observer) {this.observer = observer;}

    public boolean isVisible(Vertex vertex, Transform transform){
        return isVisible(vertex,transform.getTmpGlobalMatrix());
    }
    /**
     * The bounding-box centre is moved into world space by renderMatrix. The radius is multiplied
     * by the length of the per-axis scale vector; scales (2,2,2) give about 3.46, so a radius of 1
     * becomes about 3.46. This overestimates when the scale is uneven, which keeps the test on the
     * visible side.
     */
    public boolean isVisible(Vertex vertex, float[] renderMatrix){
        AABB aabb = vertex.getBoundingBox();
        float radius = aabb.getRadius();

        //Get scale from self matrix
        Matrix4 matrix4 = isVisibleMatrix4.get();
        Vector3 position = isVisibleVec3.get();

        matrix4.setCollumMajorQuick(renderMatrix);
        aabb.getCenter(position);
        matrix4.multQuick(position,position);

        final float sx = matrix4.toScaleX();
        final float sy = matrix4.toScaleY();
        final float sz = matrix4.toScaleZ();

        final float scale = Vector3.length(sx,sy,sz);

        //Vertex has its position changed to world space , and centered already
        return isSphereVisible(position,radius*scale);

    }

    public boolean isSphereVisible(Vector3 vector3, float radius){
        return isSphereVisible(vector3.getX(),vector3.getY(),vector3.getZ(),radius);
    }
    /**
     * If the owner itself is inside the sphere, the sphere counts as visible without a frustum
     * test.
     */
    public boolean isSphereVisible(float x, float y, float z, float radius){
        if(gameObject.transform.globalSqrtDistance(x,y,z)<=radius*radius) return true;
        return frustumVisibilityTester.isSphereInFrustum(x,y,z,radius);
    }
    public boolean isSphereVisible(Transform transform, float radius){
        if(gameObject.transform.globalSqrtDistance(transform)<=radius*radius) return true;
        return frustumVisibilityTester.isSphereInFrustum(transform.getGlobalPositionX(),transform.getGlobalPositionY(),transform.getGlobalPositionZ(),radius);
    }

    public boolean isCubeVisible(Vector3 vector3,float size){
        return isCubeVisible(vector3.getX(),vector3.getY(),vector3.getZ(),size);
    }
    /**
     * size serves both as the distance threshold for the owner-inside shortcut and as the cube
     * size passed to the frustum test.
     */
    public boolean isCubeVisible(float x, float y, float z,float size){
        if(gameObject.transform.globalSqrtDistance(x,y,z)<=size*size) return true;
        return frustumVisibilityTester.isCubeInFrustum(x,y,z,size);
    }

    public boolean isPointVisible(Vector3 vector3){
        return isPointVisible(vector3.getX(),vector3.getY(),vector3.getZ());
    }
    public boolean isPointVisible(float x, float y, float z){
        return frustumVisibilityTester.isPointInFrustum(x,y,z);
    }

    /**
     * Sun lights always pass. Other lights are treated as a sphere of half their diameter around
     * the light's transform.
     */
    public boolean isLightVisible(Light light){
        if(light.type== Light.Type.Sun) return true;
        return isSphereVisible(light.gameObject.transform,light.getDiameter()/2);
    }

    /**
     * Returns the owner's globalSqrtDistance to the world-space centre of the vertex bounding box,
     * using the same per-thread scratch objects as isVisible.
     */
    public float calculateDistance(Vertex vertex, float[] renderMatrix){
        AABB aabb = vertex.getBoundingBox();
        float radius = aabb.getRadius()*2f;

        Matrix4 matrix4 = isVisibleMatrix4.get();
        Vector3 position = isVisibleVec3.get();

        matrix4.setCollumMajorQuick(renderMatrix);
        aabb.getCenter(position);
        matrix4.multQuick(position,position);

        return gameObject.transform.globalSqrtDistance(position);
    }

    /*Used for optimizations*/
    private boolean calculateViewMatrix(){
        Vector3 pos = gameObject.transform.getGlobalPosition(tempCameraGP);
        gameObject.transform.forward(tempCameraForward);

        if(lastCalculatedGP.equally(pos) && lastCalculatedForward.equally(tempCameraForward)) return false;
        // addLocal changes tempCameraForward in place, turning it into the look-at target point
        // one unit ahead of the owner.
        Vector3 targetPos = tempCameraForward;
        targetPos.addLocal(pos);
        Vector3 up = gameObject.transform.up(tempCameraUP);

        Matrix.setLookAtM(viewMatrix, 0,
                pos.getX(), pos.getY(), pos.getZ(),
                targetPos.getX(), targetPos.getY(), targetPos.getZ(),
                up.getX(), up.getY(), up.getZ());
        lastCalculatedGP.set(pos);
        lastCalculatedForward.set(tempCameraForward);

        return true;
    }
    /*Used for optimizations*/
    private boolean calculateFrustum(){

        // The near plane is fixed at 0.1 and the aspect ratio is 1, so the frustum is square and
        // ends at maxDistance.
        float near = 0.1f;
        float far = maxDistance;

        float fov = getFov();
        float ratio = 1;

        // Exact float comparison against the cached inputs; any change to fov or maxDistance
        // forces a rebuild.
        if(calculatedMinimalDistance==near && calculatedMaxRD==far && calculatedFov==fov && calculatedRatio==ratio) return false;

        // The cache is updated before perspectiveM runs, so if the call throws, later calls with
        // the same inputs return false without retrying.
        calculatedMinimalDistance=near; calculatedMaxRD=far; calculatedFov=fov; calculatedRatio=ratio;

        try {
            // perspectiveM takes a vertical field of view in degrees.
            Matrix.perspectiveM(frustumMatrix,0, fov, ratio, near, far);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }
    /**
     * Both getters return the live arrays, so callers see later rebuilds and anything they write
     * changes the tester's inputs.
     */
    public float[] getViewMatrix(){return viewMatrix; }
    public float[] getFrustumMatrix(){ return frustumMatrix;  }

    public void destroy() {}

    /**
     * Copies only fov, both distances and a clone of the tag reference. active starts at its
     * default of true, and the tracked objects, observer, owner and runtime wrapper start empty.
     */
    @Override public TagEnemyFieldOfView clone() {
        TagEnemyFieldOfView c = new TagEnemyFieldOfView();

        c.fov=fov;
        c.maxDistance=maxDistance;
        c.minDistance=minDistance;
        c.targetsTag=targetsTag.clone();

        return c;
    }

    public void setRuntime(JAVARuntime.TagEnemyFieldOfView run) {
        this.run=run;
    }
    public JAVARuntime.TagEnemyFieldOfView toJAVARuntime(){
        return run==null?run=new JAVARuntime.TagEnemyFieldOfView(this):run;
    }

    @JRTExternalMethod
    public Tag getTargetTag(){
        return targetsTag.getTag();
    }
    @JRTExternalMethod
    public void setTargetsTag(Tag tag){
        targetsTag.setTag(tag);
    }
    @JRTExternalMethod
    public void setTargetsTag(String name) {
        targetsTag.setTagName(name);
    }
    public void setTargetsTag(OHString name) {
        targetsTag.setTagName(name);
    }
    public void setTargetsTagGUID(String guid){
        targetsTag.setTagGUID(guid);
    }
    public void setTargetsTagGUID(OHString guid){
        targetsTag.setTagGUID(guid);
    }

    @JRTExternalMethod
    public float getFov() {
        return fov;
    }
    @JRTExternalMethod
    public void setFov(float fov) {
        // This setter is the only place that clamps fov to the 0 to 180 bounds; values assigned by
        // deserialization are not clamped.
        this.fov = Mathf.clamp(0,fov,180);
    }

    @JRTExternalMethod
    public float getMaxDistance() {
        return maxDistance;
    }
    @JRTExternalMethod
    public void setMaxDistance(float maxDistance) {
        // Acts as the projection's far plane, so the next update rebuilds the frustum.
        this.maxDistance = maxDistance;
    }

    @JRTExternalMethod
    public float getMinDistance() {
        return minDistance;
    }
    @JRTExternalMethod
    public void setMinDistance(float minDistance) {
        // Squared at the start of each update's tag scan, so a new value takes effect on the next
        // parallelUpdate.
        this.minDistance = minDistance;
    }

    @JRTExternalMethod
    public boolean isActive() {
        return active;
    }
    @JRTExternalMethod
    public void setActive(boolean active) {
        // Setting this to false makes the next parallelUpdate report exits for all tracked objects
        // and clear the list.
        this.active = active;
    }
}
