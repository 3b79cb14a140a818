/*
 * Keeps a registry of materials keyed by file path and holds each one only through a weak
 * MaterialReference, so unreferenced materials can be garbage collected. load, addMaterial and
 * findMaterialOrAdd return the live material already registered under the same path or instance;
 * otherwise they register it through addToDB, which keeps the materials list and materialsMap in
 * step. preRender runs each live material's preRender and prunes dead or flagged references, then
 * starts a parallel pass that flags unlinked non-'@' materials for pruning on the next call. A
 * listener set up in the static block pins live materials across world reloads and registers them
 * again afterwards.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperParallelList;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadReferenceHandler;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialManager {

    static {
        // Registered once at class initialization; it ties beforeDestroy, afterReload and clear to
        // storeSolidReferences, resetSolidReferences and clearSolidReferences respectively.
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {
            @Override
            public void beforeDestroy() {
                //store the reference on a "local" cache
                storeSolidReferences();
            }

            @Override
            public void afterReload() {
                resetSolidReferences();
            }

            @Override
            public void clear(){
                //clean the cache
                clearSolidReferences();
            }
        });
    }

    //prevents materials without references from being destroyed when the world is reloaded
    public static final List<Material> solidReferences = new ArrayList<>();
    /**
     * Copies each live material into solidReferences as a strong reference, so its weak reference
     * cannot be cleared while the world is torn down; null and collected entries are skipped.
     * Locks solidReferences before materials, the same order resetSolidReferences uses.
     */
    public static void storeSolidReferences(){
        //store the real references temporaly so they are not destroyed when the scene reloads
        synchronized (solidReferences){
            solidReferences.clear();

            synchronized (materials){
                for(int i=0;i<materials.size();i++){
                    MaterialReference materialReference = materials.get(i);

                    if(materialReference == null)continue;
                    if(!materialReference.weakTest())continue;

                    Material material = materialReference.get();

                    if(material == null)continue;

                    solidReferences.add(material);
                }
            }
        }
    }
    /**
     * Rebuilds the registry from the pinned materials; solidReferences itself stays filled until
     * clearSolidReferences runs.
     */
    public static void resetSolidReferences(){
        //insert them back
        synchronized (solidReferences){
            synchronized (materials){
                // Without these clears, a pinned material whose old reference is still listed
                // would make addToDB throw a duplicate error.
                materials.clear();//redundant??
                materialsMap.clear();//redundant??

                for(int i=0;i<solidReferences.size();i++){
                    Material ref = solidReferences.get(i);
                    addToDB(ref);
                }
            }
        }
    }
    public static void clearSolidReferences(){
        synchronized (solidReferences){
            solidReferences.clear();
        }
    }

    /**
     * Returns the internal list itself, not a copy; the methods here synchronize on it before
     * iterating.
     */
    public static List<MaterialReference> getCriticalMaterialsList() {
        return materials;
    }

    /**
     * Each reference's file is fixed when the reference is created, and materialsMap maps that
     * file to the same reference object. Both can keep collected entries until preRender or
     * addToDB prunes them.
     */
    private static final HyperParallelList<MaterialReference> materials = new HyperParallelList<>(); //all loaded materials in the scene
    private static final Map<String, MaterialReference> materialsMap = new HashMap<>(); //coded to be fast

    /**
     * Locks materials, then toDeleteReferences, for the whole call. Dead references found in the
     * serial loop, and references flagged by the previous parallel pass, are removed only after
     * that loop, so the list never shrinks while it is being indexed.
     */
    public static void preRender(){ //executes pre-render calls
        synchronized (materials){
            synchronized (toDeleteReferences){
                Profile profile = null;
                if(ProfilerV2.isActive()){
                    profile = ProfilerV2.pushProfile("Pre-render");
                }
                for(int i=0;i<materials.size();i++){
                    MaterialReference materialReference = materials.get(i);

                    if(materialReference == null)continue;
                    if(!materialReference.validate()){
                        //add on the "to delete"
                        toDeleteReferences.add(materialReference);
                        continue;
                    }

                    Material material = materialReference.get();

                    // A failing material is printed and skipped, so the rest still get their
                    // preRender.
                    try {
                        material.preRender();//executes pre-render calls
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                ProfilerV2.pop(profile);

                // Flagged references were still live, so they got preRender once more above before
                // being removed here.
                for(int i=0;i<toDeleteReferences.size();i++){
                    MaterialReference ref = toDeleteReferences.get(i);

                    if(ref == null)continue;

                    materials.remove(ref);//remove from the references model list
                    // Removes the map entry only if it still points at this reference. If addToDB
                    // replaced a collected 'a.mat' reference with a new one, the queued old
                    // reference must not evict the new entry.
                    if(materialsMap.get(ref.getFile()) == ref){
                        materialsMap.remove(ref.getFile());
                    }
                }
                toDeleteReferences.clear();

                //parallel multi part prerender all materials

                profile = null;
                if(ProfilerV2.isActive()){
                    profile = ProfilerV2.pushProfile("Parallel-pre-render");
                }
                // Runs materialsParallelStream.on for each reference; references it flags go into
                // toDeleteReferences and are removed on the next preRender call.
                materials.parallelStream(materialsParallelStream);
                ProfilerV2.pop(profile);
            }
        }
    }

    //so the parallel stream is not created on every frame, its worst memory wise but its better cpu wise, i think?
    private static final HyperParallelList.StreamListener<MaterialReference> materialsParallelStream = new HyperParallelList.StreamListener<MaterialReference>() {
        @Override
        public void on(MaterialReference val) {
            try {
                parallelPreRender(val);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private static void parallelPreRender(MaterialReference val){
        //check if is alive
        if(!val.validate())return;

        //load the material
        Material material = val.get();

        //check if should be deleted
        if(material.file != null){
            if(!material.file.startsWith("@") && material.linkMRCount() == 0 && material.linkSMRCount() == 0){
                //should be deleted
                synchronized (toDeleteWorkerLock){
                    toDeleteReferences.add(val);
                }
                material.isOnController = false; //set can be deleted
                return;
            }
        }

        material.parallelPreRender();
    }

    /**
     * Filled by preRender's serial loop and by parallel workers, and emptied after each preRender
     * removal step. Workers lock toDeleteWorkerLock rather than this list because preRender holds
     * this list's monitor for the whole parallelStream call.
     */
    private static final List<MaterialReference> toDeleteReferences = new ArrayList<>();
    //guards adds made by the parallel pass workers
    private static final Object toDeleteWorkerLock = new Object();

    /**
     * Normalizes the path with StringUtils.fixPath, then returns null if nothing is registered
     * under it or its material was collected.
     */
    public static Material findMaterial(String n){
        n = StringUtils.fixPath(n);
        synchronized (materials){
            MaterialReference ref = materialsMap.get(n);
            if(ref == null || !ref.weakTest())return null;
            return ref.get();
        }
    }
    /**
     * Same as load, but any exception, including a failed read or deserialize, is printed and null
     * is returned.
     */
    public static Material tryLoad(String n){
        try{
            return load(n);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Holds the materials lock across the disk read, so lookups on other threads wait;
     * findMaterial re-enters that lock. Throws RuntimeException when the json is null or empty or
     * when deserialize returns null. A second load of the same path returns the first instance
     * while that instance is still reachable.
     */
    public static Material load(String n){ //loads a material from the disk
        synchronized (materials){
            n = StringUtils.fixPath(n); //correct the material file path
            Material find = findMaterial(n); //find materials
            if(find != null)return find; //found already loaded so use it

            //load serialized material
            String json = Core.classExporter.loadJson(n, Main.getContext()); //load the json file

            //check if is valid
            if(json == null || json.isEmpty()){
                throw new RuntimeException("Failed to load material " + n);
            }

            //create the serialized material
            Material material = Material.deserialize(json);

            //check if is valid
            if(material == null){
                throw new RuntimeException("Failed to load material " + n);
            }

            // file is set before addToDB, which rejects a null or empty file and uses it as the
            // map key; saveable lets saveMaterials write the material back.
            material.file = n;
            material.saveable = true;

            //call loaded
            material.onLoaded();

            addToDB(material);
            material.isOnController = true;

            return material;
        }
    }
    public static Material addMaterial(Material mat){
        return addMaterial(mat, false);
    }
    /**
     * When a live material with the same file is already registered, that material is returned and
     * mat is not registered, so callers should use the returned value. A null mat, or a null or
     * empty file, throws NullPointerException before any lock is taken.
     */
    public static Material addMaterial(Material mat, boolean force){
        if(mat == null){
            throw new NullPointerException("Material can't be null!");
        }
        if(mat.file == null || mat.file.isEmpty()){
            throw new NullPointerException("Material file can't be null or empty!");
        }
        synchronized (materials){
            Material material = findMaterial(mat.file);
            if(material != null){
                return material;
            }
            addToDB(mat);
            mat.isOnController = true;
            return mat;
        }
    }
    /**
     * Matches by instance only, so a different Material with the same file gives false. A null or
     * empty file returns false without scanning.
     */
    public static boolean exist(Material mat){
        if(mat.file == null || mat.file.isEmpty()){
            return false;
        }
        synchronized (materials){
            for(int i=0;i<materials.size();i++){
                MaterialReference materialReference = materials.get(i);

                if(materialReference == null)continue;
                if(!materialReference.weakTest())continue;

                Material material = materialReference.get();

                if(material == null)continue;

                if(material == mat){
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Looks up by instance first, then by file. A map entry that is null or collected falls
     * through to addToDB, which evicts the collected one; a null or empty file throws from
     * addToDB.
     */
    public static Material findMaterialOrAdd(Material mat){ //find material on the controller or add it
        synchronized (materials){
            //find by instance
            for(int i=0;i<materials.size();i++){
                MaterialReference materialReference = materials.get(i);

                if(materialReference == null)continue;
                if(!materialReference.weakTest())continue;

                Material material = materialReference.get();

                if(material == null)continue;

                if(material == mat){
                    return mat;
                }
            }

            //find by name
            if(materialsMap.containsKey(mat.file)){
                MaterialReference ref = materialsMap.get(mat.file);
                if(ref == null || !ref.weakTest()){
                    //ignores this mess
                }else {
                    //already here with the same name?
                    return ref.get();
                }
            }

            addToDB(mat);
            mat.isOnController = true;
            return mat;
        }
    }
    /**
     * Callers must hold the materials lock. Throws on null, on an empty file, on a file key
     * held by a live material, or on the same instance already listed.
     */
    private static void addToDB(Material material){
        if(material == null){
            throw new NullPointerException("Material can't be null!");
        }
        if(material.file == null || material.file.isEmpty()){
            throw new NullPointerException("Material file can't be null or empty!");
        }

        // Example: 'a.mat' was collected but its reference is still listed because preRender has
        // not run yet. Registering a new 'a.mat' evicts the stale reference here instead of
        // throwing a duplicate error.
        MaterialReference old = materialsMap.get(material.file);
        if(old != null && !old.weakTest()){
            //collected but not yet cleaned by preRender
            materials.remove(old);
            materialsMap.remove(material.file);
        }

        if(materialsMap.containsKey(material.file)){
            throw new RuntimeException("Duplicated material found: " + material.file);
        }

        //double check...
        for(int i=0;i<materials.size();i++){
            MaterialReference materialReference = materials.get(i);
            Material mat = materialReference.get();
            if(mat == material){
                throw new RuntimeException("Duplicated material found: " + material.file + " map contains? " + materialsMap.containsKey(material.file));
            }
        }

        MaterialReference ref = new MaterialReference(material);
        materials.add(ref); //add to list
        // getFile returns the file copied at construction, which equals material.file at this
        // point.
        materialsMap.put(ref.getFile(), ref); //add to map

        if(!materialsMap.containsKey(material.file)){
            throw new RuntimeException("Failed to register material to map: " + material.file);
        }
    }

    /**
     * Serializes each live saveable material and exports it to its own file path. load marks
     * materials saveable; addMaterial and findMaterialOrAdd do not set the flag.
     */
    public static void saveMaterials(){
        synchronized (materials){
            for(int i=0;i<materials.size();i++){
                MaterialReference materialReference = materials.get(i);

                if(materialReference == null)continue;
                if(!materialReference.weakTest())continue;

                Material mat = materialReference.get();

                //ignore not saveable
                if(mat == null || !mat.saveable)continue;

                String serialized = mat.serializeToString(Main.getContext());

                //save the material json
                Core.classExporter.exportJson(mat.file, serialized, Main.getContext());
            }
        }
    }

    /**
     * Empties the registry, the pending deletions and the pins, taking each lock separately rather
     * than nested.
     */
    public static void removeAll(){
        synchronized (materials){
            materials.clear();
            materialsMap.clear();
        }
        synchronized (toDeleteReferences){
            toDeleteReferences.clear();
        }

        synchronized (solidReferences){
            solidReferences.clear();
        }
    }
    public static void onGameStop() {
        //destroy all references not in assets
        synchronized (materials){
            List<MaterialReference> delete = new ArrayList<>();
            for(int i=0;i<materials.size();i++){
                MaterialReference materialReference = materials.get(i);

                if(materialReference == null)continue;
                if(!materialReference.weakTest())continue;

                Material mat = materialReference.get();

                if(mat.file.startsWith("@") || mat.file.startsWith("_EDITOR")){
                    continue;
                }

                //add the info
                delete.add(materialReference);
                materialsMap.remove(materialReference.getFile());
            }
            // Removal happens after the loop so indices do not shift during iteration.
            materials.removeAll(delete);
        }
        synchronized (toDeleteReferences){
            toDeleteReferences.clear();
        }
        synchronized (solidReferences){
            solidReferences.clear();
        }
    }
}
