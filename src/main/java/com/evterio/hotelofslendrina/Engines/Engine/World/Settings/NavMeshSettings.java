/*
 * Serializable navigation settings for the inspector: a list of NavAgent entries at order 0 and a
 * button at order 1 that regenerates the world navigation mesh. toJAVARuntime hands out one cached
 * WorldPathFinder built over this object.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Settings;

import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.PropertiesButton;
import JAVARuntime.PropertiesButtonListener;
import JAVARuntime.WorldPathFinder;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.NavAgent;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

@InternalDisplayableClass
public class NavMeshSettings extends InspectorMemory implements Serializable {
    @Order(idx=0) @Expose public List<NavAgent> agentList;
    @Order(idx=1) @Expose public PropertiesButton regenerateAll;

    public NavMeshSettings(){
        this.agentList = new LinkedList<>();
        this.regenerateAll = new PropertiesButton(new PropertiesButtonListener() {
            @Override
            public void onClicked() {
                // Clicking calls the static Engine.worldNavMesh.regenerateAll. Any exception is
                // printed and swallowed, so it does not propagate out of the button listener.
                try {
                    Engine.worldNavMesh.regenerateAll();
                } catch (Exception exception){exception.printStackTrace();}
            }
        }, false);
    }

    WorldPathFinder run;
    public WorldPathFinder toJAVARuntime(){
        // Created on the first call and then reused, so every caller gets the same
        // WorldPathFinder.
        if(this.run == null){
            return this.run = new WorldPathFinder(this);
        }
        return this.run;
    }
}
