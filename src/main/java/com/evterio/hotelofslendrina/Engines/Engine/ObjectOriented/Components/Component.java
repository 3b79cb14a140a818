/*
 * Base class for every component: it holds the enabled flag, a lazily made GUID and the saved type
 * name, and defines empty lifecycle hooks for subclasses to override. ObjectComponents drives
 * start, update and disabledUpdate on the engine thread; the engine's workers drive the parallel
 * hooks. serialize writes the object through ClassExporter's builder. The static deserialize reads
 * it back by looking up the saved type name in ComponentDictionary, then calls onDeserialized.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadProgress;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

/**
 * Base of every component a GameObject holds. The engine calls start once and then update each
 * frame (and parallelStart / parallelUpdate on the worker threads) while the component and its
 * object are enabled, and the disabled variants otherwise.
 */
public class Component {
    /**
     * The name the component is registered under in the ComponentDictionary. It is written with
     * the component, so a loading world knows which class to build.
     */
    @Expose
    private String serializedComponentType;
    @Expose
    public boolean enabled = true;
    @Expose
    private OHString uniqueGUID;

    public transient GameObject gameObject;

    /**
     * Set by the engine before the first parallelUpdate, so that call runs parallelStart instead.
     */
    public transient boolean privatedComponentParallelStartRunned = false;
    private transient boolean startRunned = false;

    private static final ComponentRequired DEFAULT_REQUIRED = new ComponentRequired();

    /**
     * A null name stands for the simple class name, which is also what the dictionary lists a
     * class under when it does not register itself.
     */
    public Component(String serializedComponentType) {
        // Example: a subclass named BlinkLight that passes null is saved as "BlinkLight", the same
        // name ComponentDictionary.load gives that class when it does not register itself.
        this.serializedComponentType = serializedComponentType != null ? serializedComponentType : getClass().getSimpleName();
    }

    public OHString getUniqueGUID() {
        // The GUID is made on first request, and also when a loaded one is empty. Once set it
        // stays for the life of the component.
        if (uniqueGUID == null || uniqueGUID.isEmpty())
            uniqueGUID = new OHString(StringUtils.randomUUID());
        return uniqueGUID;
    }

    public boolean compareUniqueGUID(OHString guid) {
        // A null argument is never a match. Calling this also creates this component's own GUID if
        // it had none.
        return guid != null && getUniqueGUID().equals(guid);
    }

    // Lifecycle, called by ObjectComponents on the engine thread
    public void start(GameObject gameObject, boolean isEditor) {
    }

    public void update(GameObject gameObject, boolean isEditor) {
    }

    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
    }

    // Called on the parallel workers of the engine
    /**
     * The first parallel call of the component, in place of parallelUpdate.
     */
    public void parallelStart(GameObject gameObject, boolean isEditor) {
    }

    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
    }

    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
    }

    /**
     * Package-private, so only ObjectComponents in this package reads and sets the start flag.
     */
    boolean isStartRunned() {
        return startRunned;
    }

    void markStartRunned() {
        startRunned = true;
    }

    /**
     * How many steps loadAsync reports with notifyFinish; 0 for a component with nothing to load.
     */
    public int countAsync() {
        // Base components report no steps, so a world load waits on nothing from them.
        return 0;
    }

    /**
     * Loads the component's files while its world loads, before the first frame.
     */
    public void loadAsync(WorldLoadProgress listener) {
    }

    /**
     * Called once the component has been removed from its object or the object was destroyed.
     */
    public void onDetach() {
    }

    public void onDeserialized() {
    }

    /**
     * Asks the inspector showing this component to read its values again after the component
     * changed them itself. The inspector belongs to the editor; the player shows none, so here
     * there is nothing to refresh.
     */
    public void reloadInspector() {
    }

    public String getTittle() {
        return serializedComponentType;
    }

    /**
     * Null for a component that has no type of its own (found by class only).
     */
    public Type getType() {
        // A component returning null is never matched by GameObject.findComponent for any of the
        // enum values.
        return null;
    }

    /**
     * The default rule: nothing required.
     */
    public ComponentRequired getComponentRequired() {
        // One shared instance serves every component that keeps the default.
        return DEFAULT_REQUIRED;
    }

    public boolean isHierarchyActive() {
        // False for a component not yet given an object. The object check walks every ancestor
        // through isHierarchyEnabled.
        return enabled && gameObject != null && gameObject.isHierarchyEnabled();
    }

    /**
     * A copy of the component's settings; null for a component that can't be copied, which
     * copying its object then leaves out.
     */
    @Override
    public Component clone() {
        // GameObject.clone drops any component whose clone returns null, so a subclass must
        // override this to be copied with its object.
        return null;
    }

    public JAVARuntime.Component toJAVARuntime() {
        return null;
    }

    public void setRuntime(JAVARuntime.Component component) {
    }

    /**
     * Writes the exposed fields of the component; serializedComponentType tells the loader which
     * class to read it back into.
     */
    public JsonElement serialize(Context context) {
        // toJsonTree(this) uses the runtime class, so a subclass's own exposed fields are written
        // along with the ones declared here.
        return ClassExporter.getBuilder().toJsonTree(this);
    }

    /**
     * Builds the component a JSON entry describes, finding its class in the ComponentDictionary
     * by serializedComponentType. Unknown names and broken entries give null.
     */
    public static Component deserialize(JsonElement element) {
        // JSON that isn't an object, or has no type name, gives null instead of an exception.
        if (element == null || !element.isJsonObject()) return null;
        JsonObject object = element.getAsJsonObject();
        if (!object.has("serializedComponentType")) return null;
        String name = object.get("serializedComponentType").getAsString();

        // find ignores case and runs the dictionary's one-time class loading on its first call.
        DefaultComponentInterface entry = ComponentDictionary.find(name);
        if (entry == null) {
            System.out.println("Unknown component type " + name);
            return null;
        }
        try {
            // The entry's class, not Component, is what the builder fills, so subclass fields are
            // read back. Type mismatches thrown here land in the catch below.
            Component component = (Component) ClassExporter.getBuilder().fromJson(element, entry.getClassType());
            if (component != null) {
                // Keeps the looked-up name when the builder left the field unset.
                if (component.serializedComponentType == null)
                    component.serializedComponentType = name;
                // Runs after the type name is in place, so an override can rely on it.
                component.onDeserialized();
            }
            return component;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getType overrides return these values, and GameObject compares them by identity when
     * searching an object's components.
     */
    public enum Type {
        ModelRenderer,
        SkinnedModelRenderer,
        AnimationPlayer,
        Camera,
        Light,
        Collider,
        VehicleWheel,
        HPOP,
        PathFinder,
        EnemyAITypeA,
        BlinkLight,
        DirectionalDoor,
        LaserCasting,
        PhysicalButton,
        VehicleAI,
        VehicleAIWheel,
        STerrain,
        RoadPoint,
        VoxelCollider,
        VoxelPhysics,
        VoxelPlayerController,
        JavaComponent,
        SUIRect,
        SUIController,
        SUIText,
        SUIButton,
        SUIJoystick,
        SUIKeyEventListener,
        SUILinearLayout,
        SUIMask,
        SUIOpenLink,
        SUIProgressBar,
    }
}
