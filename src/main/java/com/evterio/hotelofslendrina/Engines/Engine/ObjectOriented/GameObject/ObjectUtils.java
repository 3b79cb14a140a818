/*
 * Static helpers for trees of GameObjects. They upgrade legacy components into the newer component
 * and physics model, add children with bounded retries, and count descendants or search them
 * depth-first using three kinds of GUID comparison. They also group renderers whose materials are
 * identical, move components from descendants onto one object, and push a transform state,
 * material file or shader name through a whole subtree. Most walks recurse through
 * childrenCount/childAt or getChildren, while the collapse, state, material and shader walks use
 * ListInterator callbacks. No state is kept between calls.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.Interator;
import com.evterio.hotelofslendrina.Engines.Utils.ListInterator;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

public class ObjectUtils {

    /**
     * Bounds the retries in the appending addToChild and in destroy: starting from 0, a call that
     * keeps failing runs with tries 0 through 5, so there are six attempts in all.
     */
    private static final int MAX_TRIES = 5;

    /**
     * Converts each deprecated component into its newer form, then clears and nulls the deprecated
     * list so later calls skip this object. Rigidbody, AreaTrigger, ForceField and Staticbody only
     * fill an empty physics-controller slot, so the first of them in list order wins.
     * VehiclePhysics is always set, and the other handled types are added as components. Children
     * are visited only when o itself still had a deprecated list.
     */
    public static void upgradeObject(GameObject o,boolean recursive) {
        // If we have a gameobject that has non-upgraded components
        if(o != null && o.getDeprecatedComponents() != null) {
            // Loop and upgrade each component
            for (Component component : o.getDeprecatedComponents()) {
                // Each component gets its own try, so a failing upgrade is logged and the
                // remaining components are still processed.
                try {
                    // RigidBody
                    if (component.type == Component.Type.Rigidbody)
                        if (o.getObjectPhysics().getPhysicsController() == null)
                            o.getObjectPhysics().setPhysicsController(component.rigidbody.upgrade());

                    // AreaTrigger
                    if (component.type == Component.Type.AreaTrigger)
                        if (o.getObjectPhysics().getPhysicsController() == null)
                            o.getObjectPhysics().setPhysicsController(component.areaTrigger.upgrade());

                    // ForceField
                    if (component.type == Component.Type.ForceField) {
                        // A later ForceField does not replace a controller already installed by an
                        // earlier Rigidbody, AreaTrigger or Staticbody in the list.
                        if (o.getObjectPhysics().getPhysicsController() == null)
                            o.getObjectPhysics().setPhysicsController(component.forceField.upgrade());
                    }

                    // Camera
                    else if (component.type == Component.Type.Camera)
                        o.addComponent(component.camera.upgrade());

                    // MeshRenderer
                    else if (component.type == Component.Type.MeshRenderer) {
                        o.addComponent(component.meshRenderer.upgrade());
                    }

                    // StaticBody
                    else if(component.type == Component.Type.Staticbody) {
                        if (o.getObjectPhysics().getPhysicsController() == null)
                            o.getObjectPhysics().setPhysicsController(component.staticBody.upgrade());
                    }
                    // Light
                    else if (component.type == Component.Type.Light)
                        o.addComponent(component.light_value.upgrade());

                    // AnimationPlayer
                    else if (component.type == Component.Type.AnimationPlayer)
                        o.addComponent(component.animationPlayer.upgrade());

                    // Collider
                    else if (component.type == Component.Type.Collider)
                        o.addComponent(component.collider.upgrade());

                    // SoundListener
                    else if (component.type == Component.Type.SoundListener)
                        o.addComponent(component.soundListener.upgrade());

                    // HPOP
                    else if (component.type == Component.Type.HPOP)
                        o.addComponent(component.hpop.upgrade());

                    // VehicleWheel
                    else if (component.type == Component.Type.VehicleWheel)
                        o.addComponent(component.vehicleWheel.upgrade());

                    // VehiclePhysics
                    else if (component.type == Component.Type.VehiclePhysics)
                        o.getObjectPhysics().setVehiclePhysics(component.vehiclePhysics.upgrade());
                }
                catch (Exception e){ e.printStackTrace();}
            }

            // Clearing and then nulling the list makes the null test at the top reject this object
            // on any later call.
            o.getDeprecatedComponents().clear();
            o.setDeprecatedComponents(null);

            if(recursive) {
                for (int i = 0; i < o.childrenCount(); i++) {
                    upgradeObject(o.childAt(i), true);
                }
            }
        }
    }

    /**
     * Inserts child at position where. Only ConcurrentModificationException is retried, while
     * tries < 3, so a call starting at 0 makes at most four attempts; other exceptions propagate.
     * If every attempt fails, the child is not added and nothing reports it.
     */
    public static void addToChild(GameObject o,GameObject child,int where,int tries){
       try{
           o.getChildren().add(where,child);
       }
       catch (ConcurrentModificationException e){
           if(tries < 3){
               addToChild(o,child,where,tries+1);
           }
       }
    }

    /**
     * Appends child, with the retry count starting at zero.
     */
    public static void addToChild(GameObject o,GameObject child){
        addToChild(o,child,0);
    }

    /**
     * Catches any Exception and retries until tries reaches MAX_TRIES; a final failure is silent.
     */
    public static void addToChild(GameObject o,GameObject child,int tries){
        try{
            o.getChildren().add(child);
        }
        catch (Exception e){
            if(tries < MAX_TRIES){
                addToChild(o,child,tries+1);
            }
        }
    }

    /**
     * Counts every descendant but not o itself. Example: a root with two children, one of which
     * has three children of its own, gives 2 + (3 + 0) + 0 = 5. o must not be null.
     */
    public static int totalChildCount(final GameObject o){
        int count = 0;
        count += o.getChildren().size();

        for(GameObject children : o.getChildren()){
            count += totalChildCount(children);
        }

        return count;
    }

    /**
     * Returns false for a null or garbage object; otherwise the result depends only on
     * findComponent returning null when the type is absent.
     */
    public static boolean hasComponentFromType(GameObject o, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type t){
        if(notGarbage(o)) {
            com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.findComponent(t);
            return component != null;
        }
        else{
            return false;
        }
    }

    /**
     * Compares titles case-insensitively, so "Light" matches "LIGHT", and skips null component
     * slots; the first match returns true.
     */
    public static boolean hasComponentFromTittle(GameObject o, String t){
        if(notGarbage(o)) {

            for(int i = 0; i < o.componentCount(); i++){

                com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.componentAt(i);

                if(component != null && component.getTittle().equalsIgnoreCase(t)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the single component that findComponent returns is checked for its enabled flag.
     */
    public static boolean hasEnabledComponentFromType(GameObject o, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type t){
        if(notGarbage(o)) {
            com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.findComponent(t);
            return component != null && component.enabled;
        }

        else{
            return false;
        }
    }

    /**
     * Skips the null and garbage checks, so the caller must pass a live, non-null object.
     */
    public static boolean hasEnabledComponentFromTypeQuick(GameObject o, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type t){
        com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.findComponent(t);
        return component != null && component.enabled;
    }



    /**
     * Matches by identity (==), not equals. Returns -1 when o is null or garbage, when c is
     * absent, or when the scan throws (the stack trace is printed).
     */
    public static int getComponentIndex(GameObject o, com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component c) {

        if(notGarbage(o)) {

            try {
                for (int i = 0; i < o.componentCount(); i++) {
                    com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.componentAt(i);

                    if (component == c) {
                        return i;
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
        return -1;
    }

    /**
     * The Transform overload only checks for null; the GameObject overload also asks isGarbage.
     */
    public static boolean notGarbage(Transform o){
        return o != null;
    }

    public static boolean notGarbage(GameObject o){
        return o != null && !o.isGarbage();
    }

    /**
     * The exact negation of notGarbage(GameObject).
     */
    public static boolean isGarbage(GameObject o){
        return o == null || o.isGarbage();
    }

    /**
     * Short-circuit order: o.isEnabled() is reached only for a non-null, non-garbage object whose
     * transform is set.
     */
    public static boolean isEnabled(GameObject o){
        return o != null && !o.isGarbage() && o.transform != null && o.isEnabled();
    }

    /**
     * Starts the retry count at zero.
     */
    public static void destroy(GameObject o){
        destroy(o,0);
    }


    /**
     * Each retry first re-checks notGarbage, so retrying stops once a failed Destroy has left the
     * object null or garbage; otherwise it retries up to MAX_TRIES.
     */
    public static void destroy(GameObject o,int tries){
        if(!notGarbage(o)){
            return;
        }

        try {
            o.Destroy();
        }
        catch (Exception e){
            if(tries < MAX_TRIES){
                destroy(o,tries+1);
            }
        }
    }

    /**
     * Pre-order depth-first search of the descendants, excluding o, using compareDuplicableGUID. A
     * child is tested before its own subtree, and an earlier sibling's whole subtree is searched
     * before a later sibling. Null children are skipped, and null is returned when nothing
     * matches.
     */
    public static GameObject findDuplicableGUIDInChilds(GameObject o,OHString SGUID){
        for(int i = 0; i < o.childrenCount(); i++){
            GameObject children = o.childAt(i);

            if(children != null) {

                if (children.getGuid().compareDuplicableGUID(SGUID)){
                    return children;
                }

                GameObject found = findDuplicableGUIDInChilds(children,SGUID);

                if(found != null){
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Checks only the direct children of o, with no recursion.
     */
    public static GameObject findDuplicableGUIDStrictInChilds(GameObject o, OHString SGUID) {
        for (int i = 0; i < o.childrenCount(); i++) {
            GameObject children = o.childAt(i);

            if (children != null) {
                if (children.getGuid().compareDuplicableGUID(SGUID)) {
                    return children;
                }
            }
        }

        return null;
    }

    /**
     * Tests o itself first, then falls back to the descendant search, both using
     * compareInstanceGUID.
     */
    public static GameObject findAnyInstanciableGUID(GameObject o,OHString SGUID){
        if(o.getGuid().compareInstanceGUID(SGUID)){
            return o;
        }

        return findInstanciableGUIDInChilds(o,SGUID);
    }

    /**
     * Same pre-order traversal as findDuplicableGUIDInChilds, comparing with compareInstanceGUID.
     */
    public static GameObject findInstanciableGUIDInChilds(GameObject o,OHString SGUID){
        for(int i = 0; i < o.childrenCount(); i++){
            GameObject children = o.childAt(i);

            if(children != null) {

                if (children.getGuid().compareInstanceGUID(SGUID)){
                    return children;
                }

                GameObject found = findInstanciableGUIDInChilds(children,SGUID);

                if(found != null){
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Checks only direct children, using compareInstanceGUID.
     */
    public static GameObject findInstanciableGUIDStrictInChilds(GameObject o, OHString SGUID) {
        for (int i = 0; i < o.childrenCount(); i++) {
            GameObject children = o.childAt(i);

            if (children != null) {
                if (children.getGuid().compareInstanceGUID(SGUID)) {
                    return children;
                }
            }
        }

        return null;
    }

    /**
     * Tests o first, then its descendants, using compareUniqueGUID.
     */
    public static GameObject findAnySGUID(GameObject o,OHString SGUID){
        if(o.getGuid().compareUniqueGUID(SGUID)){
            return o;
        }

        return findSGUIDInChilds(o,SGUID);
    }

    /**
     * Same pre-order traversal, comparing with compareUniqueGUID.
     */
    public static GameObject findSGUIDInChilds(GameObject o,OHString SGUID){
        for(int i = 0; i < o.childrenCount(); i++){
            GameObject children = o.childAt(i);

            if(children != null) {

                if (children.getGuid().compareUniqueGUID(SGUID)){
                    return children;
                }

                GameObject found = findSGUIDInChilds(children,SGUID);

                if(found != null){
                    return found;
                }
            }
        }

        return null;
    }


    /**
     * Looks at o's own components first and then recurses into each child in order, so the first
     * match in pre-order wins; returns null when none matches.
     */
    public static com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component findUniqueComponentGUIDInChilds(GameObject o, OHString SGUID){
        com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component comp = o.findComponentWithSGUID(SGUID);

        if(comp != null){
            return comp;
        }

        for(int i = 0; i < o.childrenCount(); i++){
            GameObject children = o.childAt(i);

            if(children != null) {
                com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = findUniqueComponentGUIDInChilds(children,SGUID);

                if(component != null){
                    return component;
                }
            }
        }

        return null;
    }

    /**
     * Tests o first, then descendants, using compareDuplicableGUID.
     */
    public static GameObject findAnyDGUID(GameObject o,OHString duplicableGUID){
        if(o.getGuid().compareDuplicableGUID(duplicableGUID)){
            return o;
        }

        return findDGUIDInChilds(o,duplicableGUID);
    }

    /**
     * Traverses and compares exactly like findDuplicableGUIDInChilds, so for the same arguments
     * both return the same object.
     */
    public static GameObject findDGUIDInChilds(GameObject o,OHString dGUID){
        for(int i = 0; i < o.childrenCount(); i++){
            GameObject children = o.childAt(i);

            if(children != null) {

                if (children.getGuid().compareDuplicableGUID(dGUID)){
                    return children;
                }

                GameObject found = findDGUIDInChilds(children,dGUID);

                if(found != null){
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Calls getUniqueGUID on every object in the subtree and discards the result, so each call is
     * made only for its effect on the GUID object. Null children are tolerated because the null
     * test runs at the start of each recursive call.
     */
    public static void generateSGUID(GameObject o){
        if(o != null){
            o.getGuid().getUniqueGUID();

            for(int i = 0; i < o.childrenCount(); i++){
                GameObject children = o.childAt(i);
                generateSGUID(children);
            }
        }
    }


    /**
     * Works in three passes. It collects the ModelRenderers on o and all its descendants, gathers
     * their distinct Material instances, and groups the materials that Material.identical reports
     * as equal under the first one seen. It then sets materialFile on each renderer whose material
     * is a non-representative group member to the representative's file. Only materialFile is
     * changed; each renderer's material field is left as it was.
     */
    public static void mergeIdenticalMaterials(GameObject o, Context context, boolean checkForTextures){

        List<com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component> modelRenderers = new LinkedList<>();

        modelRenderers.addAll(o.findComponents(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer));
        modelRenderers.addAll(getChildComponents(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer,o));

        List<Material> materials = new LinkedList<>();

        for(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component : modelRenderers){
            // The cast is outside the try, so it relies on every collected component being a
            // ModelRenderer.
            ModelRenderer r = (ModelRenderer) component;

            try {
                if (r.material != null) {
                    boolean addMaterial = true;

                    // De-duplicates by identity: if renderers A and B share M1 and C uses M2,
                    // materials becomes [M1, M2].
                    for (Material m : materials) {
                        if (m == r.material) {
                            addMaterial = false;
                            break;
                        }
                    }

                    if (addMaterial) {
                        materials.add(r.material);
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}
        }



        List<UniqueMaterial> uniqueMaterials = new LinkedList<>();

        // Each material is compared only against group representatives, and the first one seen
        // becomes the representative. Example: if M2.identical(M1, checkForTextures) is true, the
        // result is one group with material M1 and others [M2].
        for(Material m : materials){
            boolean found = false;

            for(UniqueMaterial unique : uniqueMaterials){
                if(m.identical(unique.material,checkForTextures)){
                    found = true;
                    unique.others.add(m);
                    System.out.println("Found a another material, adding to unique material others list");
                    break;
                }
            }

            if(!found){
                System.out.println("Found a unique material, adding to list");
                uniqueMaterials.add(new UniqueMaterial(m));
            }
        }

        for(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component : modelRenderers) {
            ModelRenderer r = (ModelRenderer) component;

            try {
                if (r.material != null) {

                    // The continue only moves on to the next group. Continuing the example, C's
                    // material M2 is found in M1's others list, so C's materialFile becomes
                    // M1.file, while A and B keep theirs.
                    for(UniqueMaterial unique : uniqueMaterials){
                        if(unique.material == r.material){
                            System.out.println("Modelrenderer already using unique material " + r.materialFile);
                            continue;
                        }

                        for(Material other : unique.others){
                            if(other == r.material){
                                System.out.println("Changing material from " + r.materialFile + " to " + unique.material.file);

                                r.materialFile = unique.material.file;
                            }
                        }
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Collects components of type t from every descendant of o, but not from o itself. Each
     * child's own components come before those of its subtree, in pre-order.
     */
    public static List<com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component> getChildComponents(com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type t, GameObject o){
        List<com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component> modelRenderers = new LinkedList<>();

        for(GameObject children : o.getChildren()){
            modelRenderers.addAll(children.findComponents(t));
            modelRenderers.addAll(getChildComponents(t,children));
        }

        return modelRenderers;
    }


    // Collapses the components down the gameobject,(think physics collapsing ect)
    public static void collapseComponents(GameObject g,Context context){
        // Uses g as both the tree that is walked and the object that receives the components.
        collapseComponents(g,g,context);
    }

    /**
     * Each component of g's descendants is cloned onto collapse before the original is removed
     * from its object. g's own components are not moved.
     */
    public static void collapseComponents(GameObject g,GameObject collapse, Context context){
        // The walk reaches every depth: after handling a child, the same Interator is invoked on
        // that child's children through self, so every descendant's components land on collapse.
        // Null entries reach onNull, which does nothing.
        new ListInterator().interate(g.getChildren(), new Interator() {
            @Override
            public void onObject(Object obj, int index) {
                GameObject chid = (GameObject) obj;

                // The i-- makes the loop read the same index again after each removal, so that
                // when removal shifts later components down, none is skipped. With [X, Y], X is
                // moved at index 0, and then Y is read at index 0.
                for(int i = 0; i < chid.componentCount(); i++){
                    com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = chid.componentAt(i);
                    // The clone is added before the original is removed, so the original is still
                    // attached to its object when it is cloned.
                    com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone = component.clone();

                    collapse.addComponent(clone);
                    chid.removeComponent(component);
                    i--;
                }

                // Holds the outer Interator so the nested one can recurse through it.
                final Interator self = this;
                new ListInterator().interate(chid.getChildren(), new Interator() {
                    @Override
                    public void onObject(Object obj, int index) {
                        self.onObject(obj, index);
                    }

                    @Override
                    public void onNull(int index) {

                    }
                });
            }

            @Override
            public void onNull(int index) {

            }
        });
    }


    // Collapses the components down the gameobject,(think physics collapsing ect)
    public static void collapseComponents(GameObject g,Context context,com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type t){
        collapseComponents(g,g,context,t);
    }

    /**
     * Moves only components whose getType equals t, and steps back only after a move. With
     * [ModelRenderer, other] and t = ModelRenderer, index 0 is moved, index 0 is read again and
     * does not match, and the loop ends at i = 1. Null slots are skipped here.
     */
    public static void collapseComponents(GameObject g,GameObject collapse, Context context,com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type t){
        new ListInterator().interate(g.getChildren(), new Interator() {
            @Override
            public void onObject(Object obj, int index) {
                GameObject chid = (GameObject) obj;

                for(int i = 0; i < chid.componentCount(); i++){
                    com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = chid.componentAt(i);

                    if(component != null && component.getType() == t){
                        com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component clone = component.clone();

                        collapse.addComponent(clone);
                        chid.removeComponent(component);
                        i--;
                    }
                }

                final Interator self = this;
                new ListInterator().interate(chid.getChildren(), new Interator() {
                    @Override
                    public void onObject(Object obj, int index) {
                        self.onObject(obj, index);
                    }

                    @Override
                    public void onNull(int index) {

                    }
                });
            }

            @Override
            public void onNull(int index) {

            }
        });
    }


    /**
     * Sets the state on o's transform and then recurses into each non-null child, so every object
     * in the subtree needs a non-null transform.
     */
    public static void setAllState(GameObject o,Transform.State state){
        o.transform.setState(state);

        new ListInterator().interate(o.getChildren(), new Interator() {
            @Override
            public void onObject(Object obj, int index) {
                GameObject chid = (GameObject) obj;
                setAllState(chid,state);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }

    /**
     * Sets the same material file name on every ModelRenderer in o and all its descendants; the
     * renderers' material objects are not touched.
     */
    public static void changeAllMaterials(GameObject o,String material){
        for(int i = 0; i < o.componentCount(); i++){
            com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.componentAt(i);

            if(component != null && component.getType() == com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer){
                ModelRenderer modelRenderer = (ModelRenderer) component;
                modelRenderer.materialFile = material;
            }
        }

        new ListInterator().interate(o.getChildren(), new Interator() {
            @Override
            public void onObject(Object obj, int index) {
                GameObject chid = (GameObject) obj;
                changeAllMaterials(chid,material);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }

    /**
     * Sets the shader name on the material of every ModelRenderer in the subtree; renderers with
     * no material are skipped.
     */
    public static void changeAllShaders(GameObject o,String shader){
        for(int i = 0; i < o.componentCount(); i++){
            com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component component = o.componentAt(i);

            if(component != null && component.getType() == com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer){
                ModelRenderer modelRenderer = (ModelRenderer) component;

                if(modelRenderer.material != null) {
                    modelRenderer.material.setShaderName(shader);
                }
            }
        }

        // Null children go to the empty onNull handler, so they are passed over.
        new ListInterator().interate(o.getChildren(), new Interator() {
            @Override
            public void onObject(Object obj, int index) {
                GameObject chid = (GameObject) obj;
                changeAllShaders(chid,shader);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }
}
