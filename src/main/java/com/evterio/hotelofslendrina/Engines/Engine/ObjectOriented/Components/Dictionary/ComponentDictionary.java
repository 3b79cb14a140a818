/*
 * Maps saved type names to component classes. add keeps one entry per exact name. find triggers
 * load once, which initialises every class listed in COMPONENT_CLASSES so their static
 * registrations run. load then adds a simple-name entry for each concrete Component class that did
 * not register itself. The entry list is guarded by its own monitor, and loading by a separate
 * lock so it runs only once.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Every component class a world can hold, found by the name it is saved under. Most classes add
 * themselves from a static block, which runs only once the class is loaded, so the dictionary
 * loads each class of COMPONENT_CLASSES before the first look-up. A class without its own entry
 * is listed under its simple name.
 */
public class ComponentDictionary {
    /**
     * Common package prefix of every class name listed below.
     */
    private static final String ROOT = "com.evterio.hotelofslendrina.Engines.Engine.";

    /**
     * A name that does not resolve to a loadable class is skipped by load without error.
     */
    private static final String[] COMPONENT_CLASSES = {
            ROOT + "ComponentsV2.ModelRenderer.ModelRenderer",
            ROOT + "ComponentsV2.Light.Light",
            ROOT + "ComponentsV2.Camera.Camera",
            ROOT + "ComponentsV2.Collider.Collider",
            ROOT + "ComponentsV2.HPOP.HPOP",
            ROOT + "ComponentsV2.Water.Water",
            ROOT + "ComponentsV2.AIs.EnemyAITypeA",
            ROOT + "ComponentsV2.ParticleSystem.ParticleEmitter",
            ROOT + "ComponentsV2.PathFinder.PathFinder",
            ROOT + "ComponentsV2.Prototyping.BlinkLight",
            ROOT + "ComponentsV2.Prototyping.DirectionalDoor",
            ROOT + "ComponentsV2.Prototyping.LaserCasting",
            ROOT + "ComponentsV2.Prototyping.PhysicalButton",
            ROOT + "ComponentsV2.Prototyping.VehicleAI",
            ROOT + "ComponentsV2.Prototyping.VehicleAIWheel",
            ROOT + "ComponentsV2.Vehicle.VehicleWheel",
            ROOT + "ComponentsV2.PhysicsConstraint.BaseConstraint",
            ROOT + "ComponentsV2.STerrain.STerrain",
            ROOT + "ComponentsV2.STerrain.Roads.RoadPoint",
            ROOT + "ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer",
            ROOT + "ComponentsV2.AnimationPlayer.AnimationPlayer",
            ROOT + "ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider",
            ROOT + "ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics",
            ROOT + "ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController",
            ROOT + "ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner",
            ROOT + "SupremeUI.Components.SUIRect",
            ROOT + "SupremeUI.Components.SUIController",
            ROOT + "SupremeUI.Components.SUIText",
            ROOT + "SupremeUI.Components.SUIButton",
            ROOT + "SupremeUI.Components.SUIJoystick",
            ROOT + "SupremeUI.Components.SUIKeyEventListener",
            ROOT + "SupremeUI.Components.SUILinearLayout",
            ROOT + "SupremeUI.Components.SUIMask",
            ROOT + "SupremeUI.Components.SUIOpenLink",
            ROOT + "SupremeUI.Components.SUIProgressBar",
            ROOT + "SupremeUI.Components.SUISlideArea",
            ROOT + "SupremeUI.Components.SUICircularMask",
            ROOT + "VOS.ComponentsV2.JavaComponent.JavaComponent",
    };

    private static final List<DefaultComponentInterface> entries = new ArrayList<>();
    private static final Object loadBlock = new Object();
    private static boolean loaded = false;

    /**
     * An entry under a name already known replaces the older one.
     */
    public static void add(DefaultComponentInterface entry) {
        // Null entries are refused before the lock, so the list never holds one.
        if (entry == null) throw new NullPointerException("entry can't be null");
        synchronized (entries) {
            // The scan compares names exactly, while find ignores case. Entries "Light" and
            // "light" would both stay, and find would return whichever was added first.
            for (int i = 0; i < entries.size(); i++) {
                String name = entries.get(i).getSerializedName();
                if (name != null && name.equals(entry.getSerializedName())) {
                    entries.set(i, entry);
                    return;
                }
            }
            entries.add(entry);
        }
    }

    /**
     * The entry saved under this name, ignoring case; null when no class has it.
     */
    public static DefaultComponentInterface find(String serializedName) {
        // A null name returns before load, so it never triggers class loading.
        if (serializedName == null) return null;
        // load runs before the entries lock is taken here; inside, load takes loadBlock first and
        // then entries through add and hasClass.
        load();
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                DefaultComponentInterface entry = entries.get(i);
                // An entry whose saved name is null never matches, since equalsIgnoreCase(null) is
                // false.
                if (serializedName.equalsIgnoreCase(entry.getSerializedName())) return entry;
            }
        }
        return null;
    }

    /**
     * Compares classes by identity, so a class that registered itself from its static block is not
     * listed a second time.
     */
    private static boolean hasClass(Class<?> cls) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++)
                if (entries.get(i).getClassType() == cls) return true;
        }
        return false;
    }

    private static void load() {
        synchronized (loadBlock) {
            if (loaded) return;
            // The flag is set before the loop because Java monitors are re-entrant. A static block
            // that calls find on this same thread gets back in and returns at once instead of
            // looping, while other threads wait on loadBlock until loading ends.
            loaded = true;

            ClassLoader loader = ComponentDictionary.class.getClassLoader();
            for (String className : COMPONENT_CLASSES) {
                final Class<?> cls;
                try {
                    // Passing true runs the class's static initialiser, which is where
                    // self-registering classes call add.
                    cls = Class.forName(className, true, loader);
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                // Only concrete Component subclasses get an entry; the builder can't create an
                // abstract class.
                if (!Component.class.isAssignableFrom(cls) || Modifier.isAbstract(cls.getModifiers()) || hasClass(cls))
                    continue;
                add(new DefaultComponentInterface() {
                    @Override
                    public Class getClassType() {
                        return cls;
                    }

                    @Override
                    public String getSerializedName() {
                        // Saved by simple name: two listed classes with the same simple name in
                        // different packages would share one entry, with the later one replacing
                        // the earlier through add.
                        return cls.getSimpleName();
                    }

                    @Override
                    public String getDisplayMenu() {
                        return cls.getSimpleName();
                    }
                });
            }
        }
    }
}
