/*
 * Groups five ShaderV2 passes (depth, shadow, ambient light, light and color) under one name, with
 * chainable setters. getEntries merges the passes' entries into one list, keyed by entry name, and
 * builds that list only once. clone deep-copies each pass through ShaderV2.clone, so the copy gets
 * its own GL programs.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV3;

import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderV2;

import java.util.ArrayList;

public class ShaderV3 {
    private ShaderV2 depthPass;
    private ShaderV2 shadowPass;
    private ShaderV2 ambientLightPass;
    private ShaderV2 colorPass;
    private ShaderV2 lightPass;
    private String name;

    /**
     * Lazily built cache for getEntries; null means it has not been built yet, and the pass
     * setters do not reset it, so passes changed after the first getEntries call are not
     * reflected.
     */
    private ArrayList<ShaderEntry> shaderEntries=null;

    /**
     * Passes are read in the order color, light, depth, ambient light, shadow, and an entry is
     * added only if no entry with the same name is already in the list, so the earliest pass wins.
     * For example, color entries a and b plus light entries b and c give a, b from color, and c.
     * Null passes are skipped.
     */
    public ArrayList<ShaderEntry> getEntries(){
        if(this.shaderEntries==null){
            shaderEntries=new ArrayList<>();
            // Each pass has its own try block, so an exception, such as a pass whose entries array
            // is null, only stops the rest of that pass; it is printed and the remaining passes
            // are still merged.
            try {
                if(this.getColorPass()!=null){
                    for (ShaderEntry entry : this.getColorPass().getEntries()) {
                        boolean contains=false;
                        for (ShaderEntry shaderEntry : shaderEntries) {
                            if(shaderEntry.name.equals(entry.name)){
                                contains=true;
                                break;
                            }
                        }
                        if(!contains){
                            shaderEntries.add(entry);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(this.getLightPass()!=null){
                    for (ShaderEntry entry : this.getLightPass().getEntries()) {
                        boolean contains=false;
                        for (ShaderEntry shaderEntry : shaderEntries) {
                            if(shaderEntry.name.equals(entry.name)){
                                contains=true;
                                break;
                            }
                        }
                        if(!contains){
                            shaderEntries.add(entry);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(this.getDepthPass()!=null){
                    for (ShaderEntry entry : this.getDepthPass().getEntries()) {
                        boolean contains=false;
                        for (ShaderEntry shaderEntry : shaderEntries) {
                            if(shaderEntry.name.equals(entry.name)){
                                contains=true;
                                break;
                            }
                        }
                        if(!contains){
                            shaderEntries.add(entry);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(this.getAmbientLightPass()!=null){
                    for (ShaderEntry entry : this.getAmbientLightPass().getEntries()) {
                        boolean contains=false;
                        for (ShaderEntry shaderEntry : shaderEntries) {
                            if(shaderEntry.name.equals(entry.name)){
                                contains=true;
                                break;
                            }
                        }
                        if(!contains){
                            shaderEntries.add(entry);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(this.getShadowPass()!=null){
                    for (ShaderEntry entry : this.getShadowPass().getEntries()) {
                        boolean contains=false;
                        for (ShaderEntry shaderEntry : shaderEntries) {
                            if(shaderEntry.name.equals(entry.name)){
                                contains=true;
                                break;
                            }
                        }
                        if(!contains){
                            shaderEntries.add(entry);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return shaderEntries;
    }

    /**
     * Leaves every pass null; the setters fill them in, and getEntries returns an empty list for
     * any pass that is still missing.
     */
    public ShaderV3(String name) {
        this.name = name;
    }

    /**
     * The parameter order puts lightPass before colorPass, which differs from the field order, so
     * arguments must follow this signature.
     */
    public ShaderV3(String name,ShaderV2 depthPass, ShaderV2 shadowPass, ShaderV2 ambientLightPass,ShaderV2 lightPass,ShaderV2 colorPass) {
        this.name=name;
        this.depthPass = depthPass;
        this.shadowPass = shadowPass;
        this.ambientLightPass = ambientLightPass;
        this.lightPass=lightPass;
        this.colorPass=colorPass;
    }

    public ShaderV2 getDepthPass() {
        return depthPass;
    }

    public ShaderV3 setDepthPass(ShaderV2 depthPass) {
        this.depthPass = depthPass;
        return this;
    }

    public ShaderV2 getShadowPass() {
        return shadowPass;
    }

    public ShaderV3 setShadowPass(ShaderV2 shadowPass) {
        this.shadowPass = shadowPass;
        return this;
    }

    public ShaderV2 getAmbientLightPass() {
        return ambientLightPass;
    }

    public ShaderV3 setAmbientLightPass(ShaderV2 ambientLightPass) {
        this.ambientLightPass = ambientLightPass;
        return this;
    }

    public ShaderV2 getLightPass() {
        return lightPass;
    }

    public ShaderV3 setLightPass(ShaderV2 lightPass) {
        this.lightPass = lightPass;
        return this;
    }

    public ShaderV2 getColorPass() {
        return colorPass;
    }

    public ShaderV3 setColorPass(ShaderV2 colorPass) {
        this.colorPass = colorPass;
        return this;
    }

    public String getName() {
        return name;
    }

    public ShaderV3 setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Clones all five passes, so every pass must be non-null here, unlike getEntries, which skips
     * null passes; the entry cache is not copied and is rebuilt on demand.
     */
    @Override
    public ShaderV3 clone(){
        return new ShaderV3(this.name,this.depthPass.clone(),this.shadowPass.clone(),this.ambientLightPass.clone(),this.lightPass.clone(),this.colorPass.clone());
    }
}
