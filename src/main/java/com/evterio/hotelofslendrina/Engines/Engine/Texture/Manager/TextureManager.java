/*
 * Keeps a process-wide registry of loaded file textures, held through weak references so that a
 * texture drops out once nothing else holds it. Every load goes through exists first, so each
 * normalized path maps to one live texture, and exists also prunes dead entries. Around a world
 * reload, the listener registered in the static block copies live textures into a strong list
 * before destroy and rebuilds the weak registry from it after reload. Surface creation records GPU
 * limits, and context loss or a project swap empties the registry.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager;

import android.opengl.GLES20;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldLoadReferenceHandler;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
    public static boolean COMPRESSION_ETC1 = true;
    public static boolean COMPRESSION_ATITC = false;
    public static boolean COMPRESSION_S3TC = false;

    /**
     * Filled by onSurfaceCreated from the GL limits; zero until a surface has been created.
     */
    public static int MAX_TEXTURES_QUANTITY = 0;
    public static int MAX_TEXTURE_SIZE = 0;
    public static long MEASURED_VRAM = 0;
    /**
     * Fixed at 90 MiB, that is 90 * 1024 * 1024 = 94,371,840 bytes; the product fits in an int
     * before widening.
     */
    public static final long MEASURED_APP_VRAM_USAGE = 90 * 1024 * 1024;

    /**
     * Set by addDefaultTextures and cleared by destroy, so null before the first call and after
     * the second.
     */
    public static TextureInstance whiteTexture;
    public static TextureInstance emptyTexture;
    public static TextureInstance blackTexture;

    /**
     * Registry of weak references; entries whose texture was collected stay until exists prunes
     * them or a reload, context loss or project swap replaces the contents.
     */
    private final static List<TextureReference> textureReferences = new ArrayList<>();
    /**
     * Scratch list used only inside exists to gather dead entries during the scan, so they are
     * removed after the loop rather than while iterating.
     */
    private final static List<TextureReference> toDeleteReferences = new ArrayList<>();

    /**
     * Strong references that keep textures alive across a world reload; filled by
     * storeSolidReferences and emptied by clearSolidReferences.
     */
    public static final List<FileTexture> solidReferences;

    static {
        // beforeDestroy, afterReload and clear map to store, reset and clear of the strong list,
        // so a reload keeps the textures that were live before it.
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {
            @Override
            public void beforeDestroy() {
                TextureManager.storeSolidReferences();
            }

            @Override
            public void afterReload() {
                TextureManager.resetSolidReferences();
            }

            @Override
            public void clear() {
                TextureManager.clearSolidReferences();
            }
        });

        solidReferences = new ArrayList<>();
    }

    public static void storeSolidReferences(){
        // Locks solidReferences before textureReferences, the same nesting resetSolidReferences
        // uses.
        synchronized (TextureManager.solidReferences){
            TextureManager.solidReferences.clear();
            synchronized (TextureManager.textureReferences){
                for(int i = 0; i < TextureManager.textureReferences.size(); i++){
                    TextureReference reference = TextureManager.textureReferences.get(i);
                    if(reference != null && reference.validate()){
                        // The texture can be collected between validate and get, so the result is
                        // checked again before it is kept.
                        FileTexture texture = reference.weakTexture.get();
                        if(texture == null || texture.isGarbage()){
                            continue;
                        }
                        TextureManager.solidReferences.add(texture);
                    }
                }
            }
        }
    }

    public static void resetSolidReferences(){
        synchronized (TextureManager.solidReferences){
            synchronized (TextureManager.textureReferences){
                // The old weak entries are dropped and one new reference is made per stored
                // texture; the strong list itself is kept until clearSolidReferences runs.
                TextureManager.textureReferences.clear();
                for(int i = 0; i < TextureManager.solidReferences.size(); i++){
                    FileTexture texture = TextureManager.solidReferences.get(i);
                    TextureManager.textureReferences.add(new TextureReference(texture));
                }
            }
        }
    }

    public static void clearSolidReferences(){
        synchronized (TextureManager.solidReferences){
            TextureManager.solidReferences.clear();
        }
    }

    public static void onSurfaceCreated(GL10 gl, EGLConfig config){
        int maxTextureUnits[] = new int[1];
        OGLES.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, maxTextureUnits, 0);
        TextureManager.MAX_TEXTURES_QUANTITY = maxTextureUnits[0];
        System.out.println("MAX_TEXTURES_QUANTITY " + TextureManager.MAX_TEXTURES_QUANTITY);
        int max_texture_size[] = new int[1];
        OGLES.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max_texture_size, 0);
        TextureManager.MAX_TEXTURE_SIZE = max_texture_size[0];
        System.out.println("MAX_TEXTURE_SIZE " + TextureManager.MAX_TEXTURE_SIZE);
        // Derived as the max texture size squared times the unit count, for example 4096 * 4096 *
        // 16 = 268,435,456; it counts texels of maximal textures rather than a value queried as
        // memory.
        TextureManager.MEASURED_VRAM = (long) (Math.pow(max_texture_size[0], 2) * maxTextureUnits[0]);
    }

    public static void resetWritableTextures(){
        synchronized (TextureManager.textureReferences){
            for(int i = 0; i < TextureManager.textureReferences.size(); i++){
                TextureReference reference = TextureManager.textureReferences.get(i);
                if(reference != null && reference.validate()){
                    FileTexture texture = reference.weakTexture.get();
                    if(texture == null || texture.isGarbage()){
                        continue;
                    }
                    // Only textures that are both renderable and writable are reloaded; all others
                    // are left as they are.
                    if(!texture.isRenderable() || !texture.isWritable()){
                        continue;
                    }
                    texture.reloadImmediate();
                }
            }
        }
    }

    public static long measued_vram_use_bytes = 0;

    public static void preRender(){
        // Zeroed here and by lostContext; nothing in this class adds to it.
        measued_vram_use_bytes = 0;
    }

    /**
     * Only TextureException is caught and turned into null; the IllegalArgumentException that
     * loadTexture throws for an empty path still propagates to the caller.
     */
    public static FileTexture tryLoadTexture(OHString file){
        try{
            return loadTexture(file);
        }catch (TextureException e){
            e.printStackTrace();
        }

        return null;
    }

    public static FileTexture tryLoadTexture(String file){
        try{
            return loadTexture(file);
        }catch (TextureException e){
            e.printStackTrace();
        }

        return null;
    }

    public static FileTexture tryLoadTexture(String file, TextureConfig config){
        try{
            return loadTexture(file, config);
        }catch (TextureException e){
            e.printStackTrace();
        }

        return null;
    }

    //LOAD OR GET exists(file)
    public static FileTexture loadTexture(OHString file){
        return loadTexture(file.toString());
    }

    public static FileTexture loadTexture(String file){
        return loadTexture(file, null);
    }

    public static FileTexture loadTexture(String file, TextureConfig config){
        // The path is normalized before both the empty check and the lookup, so two spellings that
        // fixPath maps to the same string share one texture.
        file = StringUtils.fixPath(file);
        if(file == null || file.isEmpty()){
            throw new IllegalArgumentException("File can't be empty or null");
        }

        {
            FileTexture exists = TextureManager.exists(file);
            if(exists != null){
                return exists;
            }
        }

        // The texture is constructed outside the lock; only adding its reference to the registry
        // is synchronized.
        FileTexture newTexture = new FileTexture(file, config);
        synchronized (TextureManager.textureReferences){
            TextureManager.textureReferences.add(new TextureReference(newTexture));

            return newTexture;
        }
    }

    public static void addTexture(FileTexture file){
        if(file == null){
            return;
        }

        synchronized (TextureManager.textureReferences){
            TextureManager.textureReferences.add(new TextureReference(file));
        }
    }

    //EXISTS OR NULL
    public static FileTexture exists(String file){
        String compareFile = StringUtils.fixPath(file);
        if(compareFile == null || compareFile.isEmpty()){
            throw new IllegalArgumentException("File can't be empty or null");
        }

        {
            synchronized (TextureManager.textureReferences){
                synchronized (TextureManager.toDeleteReferences){
                    // Scans linearly; dead references are queued in toDeleteReferences and removed
                    // in one pass before returning, whether or not a match is found, so each
                    // lookup also prunes the registry. Locks are taken textureReferences first,
                    // then toDeleteReferences.
                    for(int i = 0; i < TextureManager.textureReferences.size(); i++){
                        TextureReference reference = TextureManager.textureReferences.get(i);
                        if(reference == null){
                            continue;
                        }

                        if(!reference.validate()){
                            TextureManager.toDeleteReferences.add(reference);
                            continue;
                        }

                        FileTexture texture = reference.weakTexture.get();
                        if(texture == null || texture.isGarbage()){
                            TextureManager.toDeleteReferences.add(reference);
                            continue;
                        }

                        // Compared with equals against the normalized path; the first live match
                        // is returned.
                        if(!texture.getFile().equals(compareFile)){
                            continue;
                        }

                        if(TextureManager.toDeleteReferences.size() > 0){
                            TextureManager.textureReferences.removeAll(TextureManager.toDeleteReferences);
                            TextureManager.toDeleteReferences.clear();
                        }

                        return texture;
                    }

                    if(TextureManager.toDeleteReferences.size() > 0){
                        TextureManager.textureReferences.removeAll(TextureManager.toDeleteReferences);
                        TextureManager.toDeleteReferences.clear();
                    }
                }
            }
        }

        return null;
    }

    public static void addDefaultTextures(){
        {
            TextureConfig config = new TextureConfig();
            config.wrap = TextureConfig.Wrap.Clamp;
            config.filter = TextureConfig.Filter.Nearest;
            TextureManager.whiteTexture = loadDefaultTexture("@@ASSET@@/Engine/Textures/white.jpg", config);
        }

        {
            TextureConfig config = new TextureConfig();
            config.wrap = TextureConfig.Wrap.Clamp;
            config.filter = TextureConfig.Filter.Nearest;
            TextureManager.emptyTexture = loadDefaultTexture("@@ASSET@@/Engine/Textures/empty.png", config);
        }

        {
            TextureConfig config = new TextureConfig();
            config.wrap = TextureConfig.Wrap.Clamp;
            config.filter = TextureConfig.Filter.Nearest;
            TextureManager.blackTexture = loadDefaultTexture("@@ASSET@@/Engine/Textures/black.jpg", config);
        }
    }

    private static FileTexture loadDefaultTexture(String file, TextureConfig config){
        file = StringUtils.fixPath(file);
        if(file == null || file.isEmpty()){
            throw new IllegalArgumentException("File can't be empty or null");
        }

        {
            FileTexture exists = TextureManager.exists(file);
            if(exists != null){
                return exists;
            }
        }

        // The anonymous subclass marks the texture as an engine default through isEngineDefault;
        // when the path was already registered, the early return above hands back the existing
        // texture without this marking.
        FileTexture newTexture = new FileTexture(file, config) {
            @Override
            public boolean isEngineDefault() {
                return true;
            }
        };

        synchronized (TextureManager.textureReferences){
            TextureManager.textureReferences.add(new TextureReference(newTexture));

            return newTexture;
        }
    }


    public static void destroy(){
        // Only the static fields are cleared; the textures stay in the registry until their weak
        // references are collected.
        TextureManager.whiteTexture = null;
        TextureManager.emptyTexture = null;
        TextureManager.blackTexture = null;
    }

    /**
     * Empties both lists and the usage counter; solidReferences is left untouched, so a later
     * afterReload can still rebuild from it.
     */
    public static void lostContext(){
        synchronized (TextureManager.textureReferences){
            TextureManager.textureReferences.clear();
        }

        synchronized (TextureManager.toDeleteReferences){
            TextureManager.toDeleteReferences.clear();
        }

        TextureManager.measued_vram_use_bytes = 0;
    }

    /**
     * Same clearing as lostContext except that the usage counter keeps its value.
     */
    public static void swapProjects(){
        synchronized (TextureManager.textureReferences){
            TextureManager.textureReferences.clear();
        }

        synchronized (TextureManager.toDeleteReferences){
            TextureManager.toDeleteReferences.clear();
        }
    }
}
