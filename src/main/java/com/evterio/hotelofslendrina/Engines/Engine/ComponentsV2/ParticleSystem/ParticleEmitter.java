/*
 * Implements a pooled particle emitter component, registered under the "Particles" menu, whose
 * parallelUpdate does the work while the game runs unpaused. Particles move between three lists: a
 * dead pool sized to maxParticles, an alive list filled by a timed emission countdown, and a kill
 * list that collects expired particles so they can return to the pool after iteration. Each update
 * also rebuilds a bounding box from the live positions and keeps one ParticleRenderData per camera
 * that accepts this emitter, dropping entries whose camera is gone. Settings are exposed to
 * scripts through the JRTExternalMethod accessors. The emitter stays registered with
 * ParticleRenderer and the camera pre-update list until it is disabled or detached.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem;

import JAVARuntime.Color;
import JAVARuntime.GizmoElement;
import JAVARuntime.GizmoObject;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.GameController.GameController;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Runtime.JRTNullableArgument;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils.VertexUtils;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo.ParticleGizmoBuilder;
import com.evterio.hotelofslendrina.Engines.Engine.Curve.Curve;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.FileTextureHandler;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Dimensions;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Graphics.GraphicsEngine;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ParticleEmitter extends Component {

    public static final String SERIALIZED_NAME = "ParticleEmitter";
    public static final Class SERIALIZED_CLASS_TYPE = ParticleEmitter.class;
    static{
        // Runs once when the class loads, adding a descriptor so the component dictionary holds
        // this class, its serialized name and its menu entry.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return ParticleEmitter.SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Particles";
            }
        });
    }

    ///region inspector variables
    @Expose
    SizeBased sizeBased = SizeBased.SizeOverLifetime;
    /**
     * Set the first time parallelUpdate sees the game running and unpaused. Being transient, Gson
     * leaves it out, so a restored emitter runs its start step again.
     */
    public transient boolean startExecuted;
    @Expose
    Curve sizeOverLifeTimeCurve;
    @Expose
    float startSize = 1f;
    @Expose
    AlphaBased alphaBased = AlphaBased.None;
    @Expose
    Curve alphaOverLifeTimeCurve;
    @Expose
    private InspectorEditor sizeEditor = new InspectorEditor();
    @Expose
    EmissionShape emissionShape = EmissionShape.Cone;
    @Expose
    ParticleConeShapeOptions coneShapeOptions = new ParticleConeShapeOptions();
    @Expose
    ParticleSphereShapeOptions sphereShapeOptions = new ParticleSphereShapeOptions();
    /**
     * Seconds between timed emissions; the countdown in parallelUpdate adds it back after each
     * emission attempt.
     */
    @Expose
    float emitDelaySeconds = 0.1f;
    @Expose
    private InspectorEditor emissionEditor = new InspectorEditor();
    @Expose
    float startSpeed = 2f;
    @Expose
    float gravityMultiplier = 0.01f;
    @Expose
    ColorBased colorBased = ColorBased.Constant;
    @Expose
    private InspectorEditor speedEditor = new InspectorEditor();
    @Expose
    WorldSpace worldSpace = WorldSpace.Global;
    /**
     * Target pool size. parallelUpdate compares it with activeMaxParticles and resizes the pools
     * on the next simulated update, so a change through setMaxParticles is not immediate.
     */
    @Expose
    int maxParticles = 500;
    /**
     * A particle whose liteTime reaches this value goes to the kill list and then back to the dead
     * pool.
     */
    @Expose
    float maxLifeSeconds = 5f;
    @Expose
    int layer = 0;
    @Expose
    private InspectorEditor optionsEditor = new InspectorEditor();
    @Expose
    String textureFile;
    @Expose
    TransparencyBased transparencyBased = TransparencyBased.Alpha;
    @Expose
    private InspectorEditor textureEditor = new InspectorEditor();
    @Expose
    ColorMode colorMode = ColorMode.Normal;
    @Expose
    ColorINT color = new ColorINT();
    @Expose
    private InspectorEditor colorditor = new InspectorEditor();
    //endregion

    ///region core variables
    private final static String BLOCK_TEXTURE_FILE = "@@ASSET@@Engine/Particles/textures/block_texture.png";
    private ParticleGizmoBuilder gizmoBuilder;
    @Expose
    private boolean playOnStart = true;
    /**
     * False until the start step sees playOnStart or a script calls setAllowEmission. Both emit
     * paths return null while this and forceEditorSimulation are false.
     */
    private boolean allowEmission = false;
    private boolean forceEditorSimulation = false;
    /**
     * emitParticle appends at the tail, so shrinking the pool takes alive particles from the head
     * first.
     */
    private final LinkedList<Particle> aliveParticles = new LinkedList<>();
    /**
     * Pool of reusable particles: emitParticle takes from the head, and expired particles are
     * added at the tail.
     */
    private final LinkedList<Particle> deadParticles = new LinkedList<>();
    /**
     * Scratch list filled while iterating aliveParticles and emptied in the same update, because
     * removing from a LinkedList inside its for-each loop would throw
     * ConcurrentModificationException.
     */
    private final LinkedList<Particle> killParticles = new LinkedList<>();
    private boolean onRenderer = false;
    /**
     * Pool size currently allocated. It starts at zero, so the first simulated update creates
     * maxParticles dead particles.
     */
    private int activeMaxParticles = 0;
    /**
     * renderDataList and renderDataMap hold the same entries, one per accepting camera: the list
     * gives indexed iteration, the map lookup by camera. Every add or remove in parallelUpdate
     * touches both.
     */
    private final List<ParticleRenderData> renderDataList = new ArrayList<>();
    private final Map<Camera, ParticleRenderData> renderDataMap = new HashMap<>();
    private TextureInstance textureInstance;
    /**
     * Countdown to the next emission in seconds. It can go negative within an update, and the
     * emission loop brings it back above zero.
     */
    private float emitDelay = 0f;
    /**
     * Box around the live particle positions, recomputed each simulated update and returned by
     * getBounding.
     */
    private final AABB bounding = new AABB();
    private final Dimensions dimensions = new Dimensions();
    /**
     * Double-brace initialization: an anonymous GizmoObject subclass whose initializer sets a blue
     * wireframe style.
     */
    private final GizmoObject gizmoObject = new GizmoObject() {{ setColor(new Color(51, 163, 255)); setRenderMode(GizmoElement.RenderMode.WireFrame); }};
    /**
     * Tracks registration in Camera's pre-update matrix list, so add and remove are each called
     * once per attach cycle.
     */
    private boolean cameraFlag = false;
    //endregion

    ///region inspector class

    public enum EmissionShape{
        Sphere(),
        Cone(),
        ;
    }
    public enum SizeBased{
        SizeOverLifetime(),
        Constant(),
        BySpeed(),
        ;
    }
    public enum WorldSpace{
        Global(),
        Local(),
        ;
    }

    public enum ColorBased{
        Constant(),
        ColorOverLifetime(),
        BySpeed(),
        ;
    }

    public enum AlphaBased{
        None(),
        AlphaOverLifetime(),
        BySpeed(),
        ;
    }

    public enum ColorMode{
        Normal(),
        Additive(),
        ;
    }

    public enum TransparencyBased{
        Disabled(),
        Alpha(),
        GreyScale(),
        ;
    }

    private enum RenderMode{
        RenderAll(),
        RenderFreeUserBlock(),
        ;
    }

    /**
     * Cone emission settings. toJAVARuntime caches one script-side wrapper per instance.
     */
    public static class ParticleConeShapeOptions{

        ///region inspector variables
        @Expose
        float maxAngle = 25f;
        @Expose
        float minAngle = 15f;
        @Expose
        float radius = 0.5f;
        ///endregion

        @JRTExternalMethod
        public float getMaxAngle() {
            return maxAngle;
        }

        @JRTExternalMethod
        public void setMaxAngle(float maxAngle) {
            // Clamps the value between 0 and 90 with Mathf.clamp, then pulls minAngle down so it
            // does not exceed the new maximum. For example, with minAngle 15, setMaxAngle(10)
            // leaves both at 10, and setMaxAngle(120) stores 90.
            maxAngle = Mathf.clamp(0f,maxAngle,90f);
            this.maxAngle = maxAngle;
            if(minAngle > maxAngle) this.minAngle = maxAngle;
        }

        @JRTExternalMethod
        public float getMinAngle() {
            return minAngle;
        }

        @JRTExternalMethod
        public void setMinAngle(float minAngle) {
            maxAngle = Mathf.clamp(0f,maxAngle,90f);
            this.minAngle = minAngle;
        }

        @JRTExternalMethod
        public float getRadius() {
            return radius;
        }

        @JRTExternalMethod
        public void setRadius(float radius) {
            this.radius = radius;
        }

        /**
         * Copies the three exposed values into a new instance. The cached runtime wrapper is not
         * carried over, so the copy builds its own on the first toJAVARuntime call.
         */
        ParticleConeShapeOptions copy(){
            ParticleConeShapeOptions o = new ParticleConeShapeOptions();
            o.maxAngle = this.maxAngle;
            o.minAngle = this.minAngle;
            o.radius = this.radius;
            return o;
        }

        JAVARuntime.ParticleConeShapeOptions run;

        public void setRuntime(JAVARuntime.ParticleConeShapeOptions run) {
            this.run = run;
        }

        /**
         * Creates the wrapper lazily on the first call and returns the same one afterward, unless
         * setRuntime has replaced it.
         */
        public JAVARuntime.ParticleConeShapeOptions toJAVARuntime() {
            if(run == null){
                run = new JAVARuntime.ParticleConeShapeOptions(this);
            }
            return run;
        }
    }
    /**
     * Sphere emission settings. The rotation and volume setters pass through Mathf.clamp01, while
     * radius is stored as given.
     */
    public static class ParticleSphereShapeOptions{

        ///region inspector variables
        @Expose
        float radius = 0.5f;
        @Expose
        float spherizeRotation = 1f;
        @Expose
        float randomizeRotation = 0f;
        @Expose
        float volume = 1f;
        ///endregion

        @JRTExternalMethod
        public float getRadius() {
            return radius;
        }

        @JRTExternalMethod
        public void setRadius(float radius) {
            this.radius = radius;
        }

        @JRTExternalMethod
        public float getSpherizeRotation() {
            return spherizeRotation;
        }

        @JRTExternalMethod
        public void setSpherizeRotation(float spherizeRotation) {
            this.spherizeRotation = Mathf.clamp01(spherizeRotation);
        }

        @JRTExternalMethod
        public float getRandomizeRotation() {
            return randomizeRotation;
        }

        @JRTExternalMethod
        public void setRandomizeRotation(float randomizeRotation) {
            this.randomizeRotation = Mathf.clamp01(randomizeRotation);
        }

        @JRTExternalMethod
        public float getVolume() {
            return volume;
        }

        @JRTExternalMethod
        public void setVolume(float volume) {
            this.volume = Mathf.clamp01(volume);
        }

        /**
         * Field-by-field copy used by ParticleEmitter.clone, so a cloned emitter does not share
         * this options object.
         */
        ParticleSphereShapeOptions copy(){
            ParticleSphereShapeOptions o = new ParticleSphereShapeOptions();
            o.radius = this.radius;
            o.spherizeRotation = this.spherizeRotation;
            o.randomizeRotation = this.randomizeRotation;
            o.volume = this.volume;
            return o;
        }

        JAVARuntime.ParticleSphereShapeOptions run;

        public void setRuntime(JAVARuntime.ParticleSphereShapeOptions run) {
            this.run = run;
        }

        public JAVARuntime.ParticleSphereShapeOptions toJAVARuntime() {
            if(run == null){
                run = new JAVARuntime.ParticleSphereShapeOptions(this);
            }
            return run;
        }

    }

    ///endregion

    public ParticleEmitter(){
        super(SERIALIZED_NAME);
        sizeOverLifeTimeCurve = new Curve(Main.getContext());
        sizeOverLifeTimeCurve.clear();
        // The default size curve falls from 1 at birth to 0 at end of life, passing 0.8 at a
        // quarter and 0.2 at three quarters.
        sizeOverLifeTimeCurve.addPoint(0f,1f);
        sizeOverLifeTimeCurve.addPoint(0.25f,0.8f);
        sizeOverLifeTimeCurve.addPoint(0.75f,0.2f);
        sizeOverLifeTimeCurve.addPoint(1f,0f);
        sizeOverLifeTimeCurve.apply();

        // The alpha curve starts with the same four points but is a separate object, so editing
        // one leaves the other unchanged.
        alphaOverLifeTimeCurve = new Curve(Main.getContext());
        alphaOverLifeTimeCurve.clear();
        alphaOverLifeTimeCurve.addPoint(0f,1f);
        alphaOverLifeTimeCurve.addPoint(0.25f,0.8f);
        alphaOverLifeTimeCurve.addPoint(0.75f,0.2f);
        alphaOverLifeTimeCurve.addPoint(1f,0f);
        alphaOverLifeTimeCurve.apply();

    }

    // Leaves the curves unset
    public ParticleEmitter(boolean fromInit){
        // The boolean argument is not read; only the choice of this overload matters.
        super(SERIALIZED_NAME);
    }

    @Override
    public void parallelUpdate(GameObject parent, boolean editor) {
        super.parallelUpdate(parent,editor);
        attachToRenderer();
        RenderMode t = RenderMode.RenderAll;
        // The start step runs once: the first running, unpaused update enables emission if
        // playOnStart is set.
        if(GameController.isRunningExcludePaused() && !startExecuted){
            if(playOnStart) allowEmission = true;
            startExecuted = true;
        }
        boolean simulate = false;
        forceEditorSimulation = false;

        //region running play simulation
        if(GameController.isRunningExcludePaused()) simulate = true;
        //endregion

        if(simulate){
            // dt drives both particle updates and the emission countdown.
            float dt = Time.getScaledDeltaTime();
            int targetMax = maxParticles;

            switch (t){
                case RenderAll: {
                    // Passes the current instance and textureFile to FileTextureHandler each
                    // simulated update and keeps whatever instance it returns.
                    textureInstance = FileTextureHandler.abstractUpdate(textureFile, textureInstance);
                    break;
                }
                case RenderFreeUserBlock: {
                    textureInstance = FileTextureHandler.abstractUpdate(BLOCK_TEXTURE_FILE, textureInstance);
                    targetMax = 1;
                    break;
                }
            }

            // Resizes the pool when the target changes. Example: going from 0 to 500 adds 500 dead
            // particles. Going from 500 to 200 removes 300, taking alive particles from the head
            // first and then dead ones from the tail.
            if(activeMaxParticles != targetMax){
                int off = targetMax - activeMaxParticles;
                activeMaxParticles = targetMax;
                if(off > 0){
                    for(int i = 0; i < off; i++) deadParticles.add(new Particle());
                }else{
                    for(int i = 0; i < Mathf.abs(off); i++){
                        if(!aliveParticles.isEmpty()) aliveParticles.removeFirst();
                        else if(!deadParticles.isEmpty()) deadParticles.removeLast();
                    }
                }
            }


            // Fixed-interval emission. With emitDelaySeconds at 0.1, the countdown at 0 and dt at
            // 0.25, the countdown drops to -0.25 and the loop emits at -0.25, -0.15 and -0.05,
            // then stops at 0.05. Three particles are emitted and the 0.05 remainder carries into
            // the next update. The countdown advances even when emitParticle returns null, so
            // blocked or exhausted emission does not build up a burst.
            emitDelay -= dt;
            while(emitDelay <= 0){
                emitParticle();
                emitDelay += emitDelaySeconds;
            }

            if(t == RenderMode.RenderAll){
                dimensions.reset();
                // Each live particle advances by dt. Expired ones are queued for removal and left
                // out of the bounds; the rest widen the dimensions that become the bounding box.
                for(Particle p : aliveParticles) {
                    p.update(dt, this);
                    if (p.liteTime >= maxLifeSeconds) killParticles.addLast(p);
                    else dimensions.update(p.position);
                }
                VertexUtils.getFromDimensions(bounding, dimensions);
                bounding.xn -= startSize;
                bounding.yn -= startSize;
                bounding.zn -= startSize;
                bounding.x -= startSize;
                bounding.y -= startSize;
                bounding.z -= startSize;
            }else{
                aliveParticles.clear();
                deadParticles.clear();
                killParticles.clear();
                Particle side = new Particle();
                aliveParticles.add(side);
            }

            // Moves expired particles from alive to dead after the loop. They become available to
            // emitParticle at the next update's emission step, which runs before the particle
            // updates.
            if(!killParticles.isEmpty()){
                aliveParticles.removeAll(killParticles);
                deadParticles.addAll(killParticles);
                killParticles.clear();
            }

        }

        // Registers once for camera pre-update matrices. parallelDisabledUpdate and onDetach undo
        // this and clear the flag, so the next enable registers again.
        if(!cameraFlag){
            Camera.addRequirePreUpdateMatrix(this);
            cameraFlag = true;
        }

        // Drops render data whose camera GraphicsEngine no longer reports. After each removal the
        // scan restarts at the same index, since the list has shifted left. For example, with
        // cameras A, B and C and B gone, B is removed at index 1 and the next pass resumes at
        // index 1, which now holds C.
        boolean going = true;
        int off = 0;
        while (going){
            going = false;
            for(int i = off; i < renderDataList.size(); i++){
                ParticleRenderData g = renderDataList.get(i);
                if(!GraphicsEngine.cameraPresent(g.getCamera())){
                    renderDataList.remove(i);
                    renderDataMap.remove(g.getCamera());
                    going = true;
                    off = i;
                    break;
                }
            }
        }


        // Adds render data for each camera whose filter accepts this emitter, and removes it for
        // cameras that now reject it.
        final int count = GraphicsEngine.cameraCount();
        for(int i=0;i<count;i++){
            Camera cam = GraphicsEngine.cameraAt(i);
            ParticleRenderData data = renderDataMap.get(cam);
            if(!cam.filterParticle(this)){
                if(data != null){
                    renderDataList.remove(data);
                    renderDataMap.remove(data.getCamera());
                }
            }else if(data == null){
                data = new ParticleRenderData(cam,this);
                renderDataMap.put(cam,data);
                renderDataList.add(data);
            }
        }

        // Only cameras that accept the emitter and report its transform visible get data.update,
        // so other cameras keep their previous data.
        for(int i=0;i<renderDataList.size();i++){
            ParticleRenderData data = renderDataList.get(i);
            Camera camera = data.getCamera();
            if(camera.filterParticle(this) && camera.isVisible(this,parent.transform)) data.update();
        }

    }

    @Override
    public void parallelDisabledUpdate(GameObject parent, boolean editor) {
        super.parallelDisabledUpdate(parent,editor);
        detachFromRenderer();
        if(cameraFlag){
            Camera.removeRequirePreUpdateMatrix(this);
            cameraFlag = false;
        }
    }

    //PUBLIC SIMULATIONS
    public Particle emit(Vector3 position, Vector3 movement){
        if(!allowEmission && !forceEditorSimulation) return null;
        Particle p = emitParticle();
        if(p == null){
            //get the most old particle
            Particle oldiestParticle = null;
            for(Particle p1 : aliveParticles){
                if(oldiestParticle == null) oldiestParticle = p1;
                else {
                    if(oldiestParticle.getLiteTime() <= p1.getLiteTime()){
                        oldiestParticle = p1;
                    }
                }
            }
            if(oldiestParticle != null) {
                oldiestParticle.born(this);
                p = oldiestParticle;
            }
        }
        if(p == null) return null;
        p.setPosition(position);
        p.setMovement(movement);
        return p;
    }
    //END PUBLIC SIMULATIONS


    //PRIVATE OPTIMIZER SIMULATIONS
    private Particle emitParticle(){
        if(!allowEmission && !forceEditorSimulation) return null;
        if(!deadParticles.isEmpty()){
            Particle particle = deadParticles.removeFirst();
            aliveParticles.addLast(particle);
            particle.born(this);
            return particle;
        }
        return null;
    }
    //END PRIVATE OPTIMIZER SIMULATIONS

    @Override
    public void onDetach() {
        detachFromRenderer();
        if(cameraFlag){
            Camera.removeRequirePreUpdateMatrix(this);
            cameraFlag = false;
        }
    }

    /**
     * onRenderer keeps the emitter from being added to ParticleRenderer more than once across
     * updates.
     */
    private void attachToRenderer(){
        if(onRenderer) return;
        ParticleRenderer.addParticle(this);
        onRenderer = true;
    }

    private void detachFromRenderer(){
        if(!onRenderer) return;
        ParticleRenderer.removeParticle(this);
        onRenderer = false;
    }

    /**
     * Returns null for any camera without data, including cameras that reject this emitter.
     */
    public ParticleRenderData getRenderData(Camera camera) {
        return renderDataMap.get(camera);
    }

    @Override
    public Component clone() {
        ParticleEmitter p = new ParticleEmitter();

        p.alphaOverLifeTimeCurve = alphaOverLifeTimeCurve.clone();
        p.alphaBased = alphaBased;
        p.colorBased = colorBased;
        p.color = color.clone();
        p.colorMode = colorMode;
        p.transparencyBased = transparencyBased;
        p.textureFile = textureFile;
        p.layer = layer;
        p.maxLifeSeconds = maxLifeSeconds;
        p.maxParticles = maxParticles;
        p.worldSpace = worldSpace;
        p.gravityMultiplier = gravityMultiplier;
        p.startSpeed = startSpeed;
        p.emitDelaySeconds = emitDelaySeconds;
        p.coneShapeOptions = coneShapeOptions.copy();
        p.emissionShape = emissionShape;
        p.startSize = startSize;
        p.sizeOverLifeTimeCurve = sizeOverLifeTimeCurve.clone();
        p.sizeBased = sizeBased;
        p.sphereShapeOptions = sphereShapeOptions.copy();

        return p;
    }

    @Override
    public String getTittle() {
        return "ParticleEmitter";
    }

    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    /**
     * Lazily creates the script-side wrapper and caches it in run, so scripts get the same object
     * unless setRuntime replaces it.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if(run == null) run = new JAVARuntime.ParticleEmitter(this);
        return run;
    }

    @JRTExternalMethod
    public Curve getSizeOverLifeTimeCurve() {
        return sizeOverLifeTimeCurve;
    }

    @JRTExternalMethod
    public void setSizeOverLifeTimeCurve(Curve sizeOverLifeTimeCurve) {
        // Null is rejected because clone calls this curve's clone method directly.
        if(sizeOverLifeTimeCurve == null) throw new NullPointerException("curve can't be null");
        this.sizeOverLifeTimeCurve = sizeOverLifeTimeCurve;
    }

    @JRTExternalMethod
    public int getMaxParticles() {
        return maxParticles;
    }

    @JRTExternalMethod
    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    @JRTExternalMethod
    public float getEmitDelaySeconds() {
        return emitDelaySeconds;
    }

    @JRTExternalMethod
    public void setEmitDelaySeconds(float emitDelaySeconds) {
        // The lower bound keeps the emission step positive, so the while loop in parallelUpdate
        // advances and ends.
        this.emitDelaySeconds = Mathf.clampMin(0.0001f,emitDelaySeconds);
    }

    @JRTExternalMethod
    public float getMaxLifeSeconds() {
        return maxLifeSeconds;
    }

    @JRTExternalMethod
    public void setMaxLifeSeconds(float maxLifeSeconds) {
        this.maxLifeSeconds = maxLifeSeconds;
    }

    @JRTExternalMethod
    public int getLayer() {
        return layer;
    }

    @JRTExternalMethod
    public void setLayer(int layer) {
        this.layer = layer;
    }

    @JRTExternalMethod
    public float getStartSize() {
        return startSize;
    }

    @JRTExternalMethod
    public void setStartSize(float startSize) {
        this.startSize = startSize;
    }

    @JRTExternalMethod
    public SizeBased getSizeBased() {
        return sizeBased;
    }

    @JRTExternalMethod
    public void setSizeBased(SizeBased sizeBased) {
        this.sizeBased = sizeBased;
    }

    public String getTextureFile() {
        return textureFile;
    }

    public void setTextureFile(String textureFile) {
        this.textureFile = textureFile;
    }

    @JRTExternalMethod
    public TextureInstance getTextureInstance() {
        return textureInstance;
    }

    @JRTExternalMethod
    @JRTNullableArgument
    public void setTextureInstance(TextureInstance texture) {
        // Keeps textureFile in step with the instance: a FileTexture supplies its file path, and
        // any other texture or null clears the path.
        this.textureInstance = texture;
        if(texture instanceof FileTexture){
            FileTexture fileTexture = (FileTexture)texture;
            this.textureFile = fileTexture.getFile();
        }else{
            this.textureFile = null;
        }
    }

    @JRTExternalMethod
    public TransparencyBased getTransparencyBased() {
        return transparencyBased;
    }

    @JRTExternalMethod
    public void setTransparencyBased(TransparencyBased transparencyBased) {
        this.transparencyBased = transparencyBased;
    }

    @JRTExternalMethod
    public ColorMode getColorMode() {
        return colorMode;
    }

    @JRTExternalMethod
    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
    }

    @JRTExternalMethod
    public boolean isAllowEmission() {
        return allowEmission;
    }

    @JRTExternalMethod
    public void setAllowEmission(boolean allowEmission) {
        // The start step also sets this to true when playOnStart is on. False blocks both emit and
        // the timed emission.
        this.allowEmission = allowEmission;
    }

    @JRTExternalMethod
    public ColorINT getColor() {
        return color;
    }

    @JRTExternalMethod
    public void setColor(ColorINT color) {
        // Null is rejected because clone calls color.clone().
        if(color == null) throw new NullPointerException("Color can't be null");
        this.color = color;
    }

    @JRTExternalMethod
    public EmissionShape getEmissionShape() {
        return emissionShape;
    }

    @JRTExternalMethod
    public void setEmissionShape(EmissionShape emissionShape) {
        this.emissionShape = emissionShape;
    }

    @JRTExternalMethod
    public ParticleConeShapeOptions getConeShapeOptions() {
        // Returns the live options object, so changes made through it apply to this emitter
        // directly.
        return coneShapeOptions;
    }

    @JRTExternalMethod
    public ParticleSphereShapeOptions getSphereShapeOptions() {
        return sphereShapeOptions;
    }

    @JRTExternalMethod
    public float getStartSpeed() {
        return startSpeed;
    }

    @JRTExternalMethod
    public void setStartSpeed(float startSpeed) {
        this.startSpeed = startSpeed;
    }

    @JRTExternalMethod
    public float getGravityMultiplier() {
        return gravityMultiplier;
    }

    @JRTExternalMethod
    public void setGravityMultiplier(float gravityMultiplier) {
        this.gravityMultiplier = gravityMultiplier;
    }

    @JRTExternalMethod
    public ColorBased getColorBased() {
        return colorBased;
    }

    @JRTExternalMethod
    public void setColorBased(ColorBased colorBased) {
        this.colorBased = colorBased;
    }

    @JRTExternalMethod
    public AlphaBased getAlphaBased() {
        return alphaBased;
    }

    @JRTExternalMethod
    public void setAlphaBased(AlphaBased alphaBased) {
        this.alphaBased = alphaBased;
    }

    @JRTExternalMethod
    public Curve getAlphaOverLifeTimeCurve() {
        return alphaOverLifeTimeCurve;
    }

    @JRTExternalMethod
    public void setAlphaOverLifeTimeCurve(Curve alphaOverLifeTimeCurve) {
        if(alphaOverLifeTimeCurve == null) throw new NullPointerException("curve can't be null");
        this.alphaOverLifeTimeCurve = alphaOverLifeTimeCurve;
    }

    @JRTExternalMethod
    public WorldSpace getWorldSpace() {
        return worldSpace;
    }

    @JRTExternalMethod
    public void setWorldSpace(WorldSpace worldSpace) {
        this.worldSpace = worldSpace;
    }

    //INTERNAL ACCESS


    public AABB getBounding() {
        // Returns the internal box itself, which each simulated update overwrites.
        return bounding;
    }

    public LinkedList<Particle> getAliveParticles() {
        // Returns the internal list itself, so callers see particles as parallelUpdate adds and
        // removes them.
        return aliveParticles;
    }

    //END INTERNAL ACCESS
}
