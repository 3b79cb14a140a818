package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

/**
 * <h1>Terrain Layer class</h1>
 * Definition:<p>
 *     A class representing Terrain Layer. A Terrain Layer is basically a material that can hold information about Albedo, Specular, Normal Map and some info
 *     about Size, Resolution of the layer. Terrain Layers are used to determine how a Terrain appears
 * </p>
 *
 */
public class TerrainLayer{
    /**
     * Each new layer gets a random guid. Constructors that take a guid replace it.
     */
    @Expose
    private OHString guid = new OHString(StringUtils.randomUUID());
    @Expose
    private float size   = 1.0f;
    @Expose
    private float specular = 0.5f;
    @Expose
    private int resolution;
    //Other
    private FileTexture albedo;
    private FileTexture normal;
    //File Names
    @Expose
    private OHString albedoFile;
    @Expose
    private OHString normalMapFile;

    /** Empty Constructor - can be used in conversion or you can use it when there is no need to add Any default Terrain Layer */
    public TerrainLayer(){}
    public TerrainLayer(OHString guid){
        this.guid = guid;
    }
    public TerrainLayer(OHString guid, OHString albedoFile, OHString normalMap, float size, int resolution, float specular){
        this.guid = guid;
        this.albedoFile = albedoFile;
        this.normalMapFile = normalMap;
        this.size = size;
        this.resolution = resolution;
        this.specular = specular;
    }
    /** Should be called in the Parallel Thread. Loads or releases the textures when the file names change. */
    public void parallelUpdate(){
        albedo = updateTexture(albedo, albedoFile);
        normal = updateTexture(normal, normalMapFile);
    }
    /**
     * <h2>Update Texture Method</h2>
     * <p>
     * Definition:This method returns Texture in case it is not Found or there was some change in the File Name
     * </p>
     * @param texture - Current Texture (will be also returned is there were no Changes)
     * @param file - File Name of the Texture
     * @return - Loaded Texture if the Texture was not created or the File Name changed, null if there is no File Name - otherwise it's just texture.
     */
    private FileTexture updateTexture(FileTexture texture, OHString file){
        // A texture is loaded when none exists yet and a file name is set. It is dropped when the
        // name is null or empty, and reloaded when the name no longer matches the loaded texture's
        // file. With no texture and no name it stays null.
        if(texture == null && file != null && !file.isEmpty())
            texture = TextureManager.loadTexture(file);
        else if(texture != null && (file == null || file.isEmpty()))
            texture = null;
        else if(texture != null && !file.equals(texture.getFile()))
            texture = TextureManager.loadTexture(file);
        return texture;
    }
    public OHString getGuid() {
        return guid;
    }
    public boolean compareGUID(OHString guid){
        // The comparison ignores case.
        return this.guid.equalsIgnoreCase(guid);
    }
    public FileTexture getAlbedo() {
        return albedo;
    }
    public FileTexture getNormal() {
        return normal;
    }
    public OHString getAlbedoFile() {
        return albedoFile;
    }
    public void setAlbedoFile(OHString albedoFile) {
        this.albedoFile = albedoFile;
    }
    /**
     * This updates an existing OHString in place, so anything else holding that same instance sees
     * the new name.
     */
    public void setAlbedoFile(String albedoFile) {
        if(this.albedoFile != null)
            this.albedoFile.set(albedoFile);
        else
            this.albedoFile = new OHString(albedoFile);
    }
    public OHString getNormalMapFile() {
        return normalMapFile;
    }
    public void setNormalMapFile(OHString normalMapFile) {
        this.normalMapFile = normalMapFile;
    }
    public void setNormalMapFile(String albedoFile) {
        if(this.normalMapFile != null)
            this.normalMapFile.set(albedoFile);
        else
            this.normalMapFile = new OHString(albedoFile);
    }
    public float getSize() {
        return size;
    }
    public void setSize(float size) {
        this.size = size;
    }
    public float getSpecular() {
        return specular;
    }
    public void setSpecular(float specular) {
        this.specular = specular;
    }
    @Override
    public TerrainLayer clone(){
        // The copy keeps the same guid, so compareGUID matches the original. Its textures start
        // null and are loaded on its next parallelUpdate.
        return new TerrainLayer(
                guid.clone(),
                OHString.clone(albedoFile),
                OHString.clone(normalMapFile),
                size,
                resolution,
                specular
        );
    }
}
