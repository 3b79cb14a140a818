/*
 * Builds a playable stereo emitter for one sound file named relative to the loaded project. The
 * one-argument constructor uses isAsset to choose between the app's packaged assets and the
 * filesystem, decodes the file through RawDataDecoder, and passes the left, right and sample-rate
 * data to the native base through init. The two-argument constructor reuses buffers that
 * FileSoundManager has already decoded and cached, so it does no decoding. destroy unregisters the
 * emitter from that cache before the base releases it.
 */
package com.evterio.hotelofslendrina.Engines.Sound.Adapters;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Sound.Decoder.RawDataDecoder;
import com.evterio.hotelofslendrina.Engines.Sound.Manager.FileSoundManager;
import com.evterio.hotelofslendrina.Engines.Sound.Native.NativeSoundEmitter;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.IOException;

public class FileSoundEmitter extends NativeSoundEmitter {

    private final String file;

    public FileSoundEmitter(String file){
        this.file = file;

        if(isAsset(file)){
            // Asset example: location "@@ASSET@@/proj" and file "snd/a.wav" join to
            // "@@ASSET@@/proj/snd/a.wav". Dropping the marker gives "/proj/snd/a.wav", and
            // dropping the leading slash gives "proj/snd/a.wav", the relative form
            // AssetManager.openFd expects.
            String loadFile = ProjectController.getLoadedProjectLocation() + "/" + file;
            if(loadFile.contains("//")){
                loadFile = loadFile.replace("//", "/");
            }
            loadFile = loadFile.replace("@@ASSET@@", "");
            while (loadFile.startsWith("/")){
                loadFile = loadFile.substring(1);
            }
            // A failed open and a failed decode are both logged with the resolved path and
            // rethrown as RuntimeException, so the constructor throws instead of returning an
            // emitter without data.
            try {
                AssetFileDescriptor descriptor = Main.getAssets().openFd(loadFile);
                try {
                    RawDataDecoder.Outdata data = RawDataDecoder.decode(descriptor);
                    initData(data);
                } catch (IOException e) {
                    System.out.println("Failed to load asset sound:" + loadFile);
                    throw new RuntimeException(e);
                }
            } catch (IOException e) {
                System.out.println("Failed to load asset sound:" + loadFile);
                throw new RuntimeException(e);
            }
        }else{
            String loadFile = ProjectController.getLoadedProjectLocation() + "/" + file;
            loadFile = StringUtils.fixPath(loadFile);
            File f = new File(loadFile);
            // A missing file is reported as NullPointerException, not as an IOException.
            if(!f.exists()){
                throw new NullPointerException("File doesn't exists!");
            }

            try {
                RawDataDecoder.Outdata data = RawDataDecoder.decode(f);
                initData(data);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Shares the cached sample buffers and rate instead of decoding; every caller in
     * FileSoundManager then registers the new emitter with data through addEmitter.
     */
    public FileSoundEmitter(String file, FileSoundManager.SoundData data){
        this.file = file;
        NativeFloatBuffer leftData = data.getLeft();
        NativeFloatBuffer rightData = data.getRight();
        int samplerate = data.getSampleRate();

        int stepsCount = leftData.capacity();

        super.init(leftData, rightData, samplerate);
    }

    private void initData(RawDataDecoder.Outdata data){
        NativeFloatBuffer leftData = data.getLeft();
        NativeFloatBuffer rightData = data.getRight();
        int samplerate = data.getSampleRate();

        int stepsCount = leftData.capacity();

        super.init(leftData, rightData, samplerate);
    }

    public String getFile() {
        return file;
    }

    @Override
    public void destroy() {
        // Removing the emitter from the shared SoundData first lets the manager's sweep drop the
        // cached sound once no emitters remain.
        FileSoundManager.removeFromData(this);
        super.destroy();
    }

    private static boolean isAsset(String file){
        if(ProjectController.getLoadedProjectName().equals("@compiled@")){
            return true;
        }

        Context context = Main.getContext();
        if(file.startsWith("@@ASSET@@")){
            return true;
        }
        return ProjectController.getLoadedProjectLocation(context).startsWith("@@ASSET@@");
    }
}
