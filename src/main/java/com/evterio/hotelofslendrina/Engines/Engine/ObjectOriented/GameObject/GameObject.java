/*
 * A node of the scene tree: a name, an enabled flag, a transform, GUIDs, a tag, physics data,
 * children and a lazily made ObjectComponents. Saving runs prepareSerialization over the subtree
 * to fill serializedComponents, lets the builder write the exposed fields, then clears the lists
 * again. Loading reverses this with onDeserialize, which rebuilds parent links, transform binding,
 * physics and components from the top down, before an optional upgrade. turnGarbage and
 * ghostDetach walk the subtree to release components and bodies, and syncTag keeps the tag
 * registry in step with the tag and garbage flag.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentUtils.TagReference;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.TagSystem.Tag;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldInstantiate;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the world: a transform, components, a physics body and children. Saved and loaded as
 * JSON; the components are written each as its own JSON entry (see Component.serialize), since
 * they are of many classes.
 */
public class GameObject {
    @Expose
    private String name;
    @Expose
    private boolean enabled = true;
    @Expose
    public Transform transform;
    @Expose
    private ObjectGUID guid = new ObjectGUID();
    @Expose
    private TagReference tag = new TagReference();
    @Expose
    private List<GameObject> children = new ArrayList<>();
    /**
     * Non-null only while serialize runs or between reading JSON and onDeserialize.
     */
    @Expose
    private List<JsonElement> serializedComponents;
    @Expose
    private ObjectPhysics objectPhysics = new ObjectPhysics();
    /**
     * Components of the old save format, turned into current ones by upgrade().
     */
    @Expose
    @Deprecated
    private List<com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1.Component> components;

    /**
     * Not saved; onDeserialize, upgrade and clone set it again on the children.
     */
    public transient GameObject parent;
    /**
     * The top-level ancestor (the object itself at the top), set by the engine each frame.
     */
    public transient GameObject masterParent;
    /**
     * The object this one is attached to (physics hits on it are reported against that object).
     */
    public transient GameObject attachedTo;

    /**
     * Made on the first getComponentsEngine call. While still null, ghostDetach and turnGarbage
     * have nothing to clear.
     */
    private transient ObjectComponents objectComponents;
    /**
     * Once true, it never goes back to false.
     */
    private transient boolean garbage = false;
    private transient boolean editor = false;
    /**
     * The tag this object is currently listed in, so syncTag knows what to undo.
     */
    private transient Tag registeredTag;
    private transient JAVARuntime.SpatialObject run;

    /**
     * The builder can construct through this constructor, so fields that are missing from the JSON
     * keep their defaults.
     */
    private GameObject() {
        this("GameObject", new Transform());
    }

    public GameObject(String name, Transform transform) {
        this.name = name;
        this.transform = transform != null ? transform : new Transform();
        this.transform.setGameObject(this);
        // A new object is its own top-level ancestor until a parent is set.
        this.masterParent = this;
    }

    public GameObject(String name, Transform transform, Component component) {
        this(name, transform);
        if (component != null) addComponent(component);
    }

    // Name and state
    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True when this object and every ancestor is enabled.
     */
    public boolean isHierarchyEnabled() {
        GameObject o = this;
        while (o != null) {
            // A destroyed object counts as disabled. The walk follows parent links to the root, so
            // its cost grows with depth.
            if (!o.enabled || o.garbage) return false;
            o = o.parent;
        }
        return true;
    }

    public boolean isEditor() {
        return editor;
    }

    public boolean isGarbage() {
        return garbage;
    }

    public Transform getTransform() {
        return transform;
    }

    public ObjectGUID getGuid() {
        if (guid == null) guid = new ObjectGUID();
        return guid;
    }

    public GameObject getParent() {
        return parent;
    }

    public ObjectPhysics getObjectPhysics() {
        if (objectPhysics == null) objectPhysics = new ObjectPhysics();
        return objectPhysics;
    }

    // Tags
    /**
     * Keeps the object listed in its tag's active objects, so tags can find it.
     */
    private void syncTag() {
        // current is null once the object is garbage or has no tag reference. Example: tag changed
        // from A to B means the next update removes the object from A and adds it to B.
        Tag current = garbage || tag == null ? null : tag.getTag();
        // Tags are compared by identity, so the registry is touched only when the resolved tag
        // changes.
        if (current != registeredTag) {
            if (registeredTag != null) registeredTag.removeObject(this);
            if (current != null) current.addObject(this);
            registeredTag = current;
        }
    }

    // Children
    public List<GameObject> getChildren() {
        if (children == null) children = new ArrayList<>();
        return children;
    }

    public int childrenCount() {
        return children == null ? 0 : children.size();
    }

    public GameObject childAt(int index) {
        if (children == null || index < 0 || index >= children.size()) return null;
        return children.get(index);
    }

    // Components
    public ObjectComponents getComponentsEngine() {
        if (objectComponents == null) objectComponents = new ObjectComponents(this);
        return objectComponents;
    }

    public void addComponent(Component component) {
        getComponentsEngine().add(component);
    }

    public boolean removeComponent(Component component) {
        return getComponentsEngine().remove(component);
    }

    public int componentCount() {
        return getComponentsEngine().count();
    }

    public Component componentAt(int index) {
        return getComponentsEngine().get(index);
    }

    /**
     * Without the lock of componentCount / componentAt: only for the engine thread.
     */
    public int componentCountUnsafe() {
        return getComponentsEngine().countUnsafe();
    }

    public Component componentAtUnsafe(int index) {
        return getComponentsEngine().getUnsafe(index);
    }

    public Component findComponent(Component.Type type) {
        ObjectComponents objectComponents = getComponentsEngine();
        // Uses the locked count and get on every step, so this is safe to call off the engine
        // thread. A list that shrinks mid-search gives null entries, which are skipped.
        for (int i = 0; i < objectComponents.count(); i++) {
            Component component = objectComponents.get(i);
            // An exact enum match only; subclass relations play no part.
            if (component != null && component.getType() == type) return component;
        }
        return null;
    }

    public List<Component> findComponents(Component.Type type) {
        List<Component> list = new ArrayList<>();
        ObjectComponents objectComponents = getComponentsEngine();
        for (int i = 0; i < objectComponents.count(); i++) {
            Component component = objectComponents.get(i);
            if (component != null && component.getType() == type) list.add(component);
        }
        return list;
    }

    /**
     * Searches this object first, then each ancestor up to the top.
     */
    public Component findComponentInParent(Component.Type type) {
        GameObject o = this;
        while (o != null) {
            Component component = o.findComponent(type);
            if (component != null) return component;
            o = o.parent;
        }
        return null;
    }

    public Component findComponentWithSGUID(OHString guid) {
        ObjectComponents objectComponents = getComponentsEngine();
        for (int i = 0; i < objectComponents.count(); i++) {
            Component component = objectComponents.get(i);
            // compareUniqueGUID creates a GUID for each component it visits that had none.
            if (component != null && component.compareUniqueGUID(guid)) return component;
        }
        return null;
    }

    @Deprecated
    public List<com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1.Component> getDeprecatedComponents() {
        return components;
    }

    @Deprecated
    public void setDeprecatedComponents(List<com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1.Component> components) {
        this.components = components;
    }

    // Engine calls
    /**
     * Called by the engine every frame, enabled or not.
     */
    public void update() {
        // Rebinds the transform when it was replaced or pointed at another object.
        if (transform != null && transform.getGameObject() != this) transform.setGameObject(this);
        syncTag();
    }

    /**
     * Turns old-format components into current ones, here and in every child.
     */
    public void upgrade() {
        // This object is upgraded before its children, and each child gets its parent link again
        // before its own upgrade.
        ObjectUtils.upgradeObject(this, false);
        if (transform == null) transform = new Transform();
        transform.setGameObject(this);
        for (int i = 0; i < childrenCount(); i++) {
            GameObject child = childAt(i);
            if (child == null) continue;
            child.parent = this;
            child.upgrade();
        }
    }

    /**
     * Queues the removal of this object from the world; it happens at the next frame start.
     */
    public void Destroy() {
        WorldInstantiate.delete(this);
    }

    /**
     * A ghost object left the engine: its components stop updating and its body leaves the
     * physics world, in this object and its children.
     */
    public void ghostDetach() {
        // Unlike turnGarbage, the garbage flag and tag listing stay, so the object still counts as
        // live.
        if (objectComponents != null) objectComponents.clear();
        if (objectPhysics != null) objectPhysics.turnGarbage();
        for (int i = 0; i < childrenCount(); i++) {
            GameObject child = childAt(i);
            if (child != null) child.ghostDetach();
        }
    }

    /**
     * Marks this object and its children as destroyed and releases their components, bodies and
     * tags.
     */
    public void turnGarbage() {
        // The guard makes repeat calls do nothing, and stops the walk at a subtree that was
        // already destroyed.
        if (garbage) return;
        garbage = true;
        // Runs after the flag is set, so syncTag sees null and takes the object out of its tag.
        syncTag();
        if (objectComponents != null) objectComponents.clear();
        if (objectPhysics != null) objectPhysics.turnGarbage();
        for (int i = 0; i < childrenCount(); i++) {
            GameObject child = childAt(i);
            if (child != null) child.turnGarbage();
        }
    }

    public JAVARuntime.SpatialObject toJAVARuntime() {
        // Made once and then reused, so every caller gets the same wrapper.
        if (run == null) run = new JAVARuntime.SpatialObject(this);
        return run;
    }

    /**
     * A deep copy with new unique GUIDs; the duplicable GUIDs are kept.
     */
    @Override
    public GameObject clone() {
        // The transform is cloned rather than shared, since each object binds its own transform.
        GameObject copy = new GameObject(name, transform != null ? transform.clone() : new Transform());
        copy.enabled = enabled;
        copy.editor = editor;
        // ObjectGUID.clone gives the copy its new unique GUID.
        copy.guid = getGuid().clone();
        copy.tag = tag != null ? tag.clone() : new TagReference();
        copy.objectPhysics = getObjectPhysics().clone();
        // A shallow copy: the old-format component instances are shared with the original.
        if (components != null) copy.components = new ArrayList<>(components);

        ObjectComponents objectComponents = getComponentsEngine();
        for (int i = 0; i < objectComponents.count(); i++) {
            Component component = objectComponents.get(i);
            if (component == null) continue;
            Component clone = component.clone();
            // Clones go through addComponent, so they join the parallel update at the copy's first
            // pre-update.
            if (clone != null) copy.addComponent(clone);
        }

        for (int i = 0; i < childrenCount(); i++) {
            GameObject child = childAt(i);
            if (child == null) continue;
            GameObject childCopy = child.clone();
            // The copied child's masterParent stays itself, as the constructor set it, until the
            // engine sets it.
            childCopy.parent = copy;
            copy.getChildren().add(childCopy);
        }
        return copy;
    }

    // Saving and loading
    private void prepareSerialization() {
        // GUIDs are made on first request: made now, they are saved and come back the same
        getGuid().getUniqueGUID();
        // The duplicable GUID is fixed now for the same reason, so it is saved and reloaded
        // unchanged.
        getGuid().getDuplicableGUID();
        serializedComponents = new ArrayList<>();
        ObjectComponents objectComponents = getComponentsEngine();
        for (int i = 0; i < objectComponents.count(); i++) {
            Component component = objectComponents.get(i);
            if (component == null) continue;
            // The component GUID is made here so it is written and comes back the same on loading.
            component.getUniqueGUID();
            try {
                // A component whose serialize throws is left out, and the rest are still saved.
                JsonElement element = component.serialize(Main.getContext());
                if (element != null) serializedComponents.add(element);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getObjectPhysics().preSerialize();
        for (int i = 0; i < childrenCount(); i++) {
            GameObject child = childAt(i);
            // Recursion fills every child's list before the builder writes the root, since
            // children are written as part of it.
            if (child != null) child.prepareSerialization();
        }
    }

    private void clearSerialization() {
        serializedComponents = null;
        for (int i = 0; i < childrenCount(); i++) {
            GameObject child = childAt(i);
            if (child != null) child.clearSerialization();
        }
    }

    /**
     * The object and its whole subtree as JSON.
     */
    public JsonElement serialize() {
        prepareSerialization();
        try {
            return ClassExporter.getBuilder().toJsonTree(this);
        } finally {
            // Cleared even when writing fails, so the lists never outlive the call.
            clearSerialization();
        }
    }

    /**
     * Binds a freshly read object (and its subtree) to its parent, components and body.
     */
    public void onDeserialize(GameObject parent, boolean newUniqueGUIDs) {
        this.parent = parent;
        // Parents are bound before their children, so parent.masterParent is already set when a
        // child reads it.
        this.masterParent = parent != null ? parent.masterParent : this;
        if (transform == null) transform = new Transform();
        transform.onDeserialized();
        transform.setGameObject(this);
        if (guid == null) guid = new ObjectGUID();
        // The clone gives this object a new unique GUID while keeping the duplicable one.
        if (newUniqueGUIDs) guid = guid.clone();
        if (tag == null) tag = new TagReference();
        if (children == null) children = new ArrayList<>();
        getObjectPhysics().onDeserialize(this);

        if (serializedComponents != null) {
            for (int i = 0; i < serializedComponents.size(); i++) {
                // Unknown or broken entries come back null and are skipped, so one bad component
                // doesn't stop the object loading.
                Component component = Component.deserialize(serializedComponents.get(i));
                if (component != null) addComponent(component);
            }
            // Dropped once read, so the JSON is not held for the object's lifetime.
            serializedComponents = null;
        }

        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            if (child != null) child.onDeserialize(this, newUniqueGUIDs);
        }
    }

    /**
     * Reads an object written by serialize. upgrade turns old-format components into current ones
     * at once (otherwise upgrade() does it when the object enters the world); newUniqueGUIDs gives
     * every object a new unique GUID, as for a prefab that may be placed many times. Null for
     * empty or unreadable JSON.
     */
    public static GameObject deserialize(String json, boolean upgrade, boolean newUniqueGUIDs) {
        // Null or empty text gives null without touching the parser.
        if (json == null || json.isEmpty()) return null;
        try {
            // Malformed JSON throws inside this try and ends as null.
            return deserialize(JsonParser.parseString(json), upgrade, newUniqueGUIDs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static GameObject deserialize(JsonElement json, boolean upgrade, boolean newUniqueGUIDs) {
        try {
            GameObject gameObject = ClassExporter.getBuilder().fromJson(json, GameObject.class);
            // The builder returns null for a JSON null.
            if (gameObject == null) return null;
            gameObject.onDeserialize(null, newUniqueGUIDs);
            // upgrade runs after binding, so it works on an object whose parent links and
            // components are already in place.
            if (upgrade) gameObject.upgrade();
            return gameObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
