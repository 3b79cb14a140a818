/*
 * Caches decoded sounds by file path so that all emitters for the same file share one pair of
 * sample buffers. load decodes on the calling thread. loadAsync checks that the file exists,
 * decodes on a HyperThread task and reports through an AsyncListener on the engine thread. Each
 * cached Sound moves from Loading to Done, or to Garbage on failure or release, and is held both
 * in soundList for sweeping and in soundFileMap for lookup. Registering a sound attaches
 * UPDATE_MODULE, whose update drops collected emitters and evicts sounds left with none, then
 * detaches itself when nothing remains.
 */
package com.evterio.hotelofslendrina.Engines.Sound.Manager;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.Profile;
import com.evterio.hotelofslendrina.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.HyperThreading.HyperThread;
import com.evterio.hotelofslendrina.Engines.Engine.Modules.UpdateModule;
import com.evterio.hotelofslendrina.Engines.Engine.Runnables.EngineRunnable;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Sound.Adapters.FileSoundEmitter;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSoundManager {

    /**
     * Every registered Sound, walked by update. Its monitor also guards the two scratch lists
     * below, which only update touches.
     */
    private static final List<Sound> soundList = new ArrayList<>();
    /**
     * Lookup uses the exact file string passed to load or loadAsync, so two spellings of one path
     * are cached separately.
     */
    private static final Map<String, Sound> soundFileMap = new HashMap<>();
    private static final List<Sound> removeSoundList = new ArrayList<>();
    private static final List<WeakReference<FileSoundEmitter>> removeEmitters = new ArrayList<>();

    /**
     * Runs the sweep during the engine's parallel update while attached; load and loadAsync attach
     * it, and update detaches it once soundList is empty.
     */
    private static final UpdateModule UPDATE_MODULE = new UpdateModule() {
        @Override
        public void parallelUpdate() {
            update();
        }
    };

    private static void update(){
        Profile p = null;
        if(ProfilerV2.isActive()){
            p = ProfilerV2.pushProfile("Sound manager");
        }
        synchronized (soundList){
            for(int i = 0; i < soundList.size(); i++){
                Sound s = soundList.get(i);
                // Sounds that are still Loading, Undefined or already Garbage are skipped; only
                // finished loads are checked for live emitters.
                if(s.state != State.Done) continue;
                //look data
                if(s.soundData == null){
                    s.state = State.Garbage;
                    removeSoundList.add(s);
                    continue;
                }
                //loop garbage emitters
                synchronized (s.soundData.emitters){
                    for (int ix = 0; ix < s.soundData.emitters.size(); ix++) {
                        WeakReference<FileSoundEmitter> em = s.soundData.emitters.get(ix);
                        if(em.get() == null){
                            removeEmitters.add(em);
                        }
                    }
                    s.soundData.emitters.removeAll(removeEmitters);
                    removeEmitters.clear();
                    // Clearing soundData with no live emitters lets the buffers be collected, and
                    // a later load of the same file decodes it again.
                    if(s.soundData.emitters.isEmpty()){
                        s.state = State.Garbage;
                        s.soundData = null;
                        removeSoundList.add(s);
                    }
                }
            }
            if(!removeSoundList.isEmpty()){
                // Locks are taken in the order soundList then soundFileMap, and each evicted sound
                // leaves both collections so findSound cannot return it.
                synchronized (soundFileMap){
                    for(int i = 0; i < removeSoundList.size(); i++){
                        Sound s = removeSoundList.get(i);
                        soundList.remove(s);
                        soundFileMap.remove(s.file);
                    }
                }
                removeSoundList.clear();
            }
            // Detaching on empty stops the sweep until the next load attaches the module again.
            if(soundList.isEmpty()){
                UPDATE_MODULE.detach();
            }
        }
        ProfilerV2.pop(p);
    }

    /**
     * Finds the sound by the emitter's file and removes the emitter from that sound's list; an
     * emitter whose sound is not cached or has no data is ignored.
     */
    public static void removeFromData(FileSoundEmitter emitter){
        Sound s = findSound(emitter.getFile());
        if(s != null){
            if(s.soundData != null){
                s.soundData.removeEmitter(emitter);
            }
        }
    }

    private static Sound findSound(String file){
        synchronized (soundFileMap){
            return soundFileMap.get(file);
        }
    }

    /**
     * Returns a new emitter that shares cached data, or null when the file has no cache entry or
     * its data is not set yet, as during an async load or after eviction.
     */
    private static FileSoundEmitter newEmitter(String file){
        Sound s = findSound(file);
        if(s != null){
            if(s.soundData != null){
                FileSoundEmitter emitter = new FileSoundEmitter(s.file, s.soundData);
                s.soundData.addEmitter(emitter);
                return emitter;
            }
        }
        return null;
    }

    /**
     * Load the sound with async method
     *
     * @param file file
     * @throws FileNotFoundException if file not found
     * @param listener async listener
     */
    public static void loadAsync(String file, AsyncListener listener) throws FileNotFoundException {
        if(listener == null){
            throw new NullPointerException("listener can't be null");
        }
        Sound s = findSound(file);


        // A finished cache hit is served at once on the caller's thread, so onLoaded runs before
        // loadAsync returns.
        if(s != null){
            if(s.state == State.Done){
                if(s.soundData != null){
                    FileSoundEmitter emitter = new FileSoundEmitter(s.file, s.soundData);
                    s.soundData.addEmitter(emitter);
                    listener.onLoaded(emitter);
                    return;
                }
            }

            // While another load of the file is in flight, an engine runnable checks its state. It
            // returns true while the state is still Loading, or Done without data. It returns
            // false after handing a new emitter to this listener, or when the state is anything
            // else, without calling the listener.
            if(s.state == State.Loading){
                Engine.runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
                    @Override
                    public boolean run() {
                        if(s.state == State.Loading){
                            return true;
                        }
                        if(s.state == State.Done){
                            if(s.soundData != null){
                                FileSoundEmitter emitter = new FileSoundEmitter(s.file, s.soundData);
                                s.soundData.addEmitter(emitter);
                                listener.onLoaded(emitter);
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }
                }));
                return;
            }
        }
        // Existence is checked before any thread starts, so a missing file throws
        // FileNotFoundException from this call instead of reaching onError. A cached Sound in
        // Garbage or Undefined state also reaches this point, and the new Sound replaces it in
        // soundFileMap.
        Context context = Main.getContext();
        // Prefixed files are looked up as classpath resources under /assets; the stream is opened
        // only to prove the resource exists and is closed right away.
        if(file.startsWith("@@ASSET@@")){
            String filename = file.replace("@@ASSET@@", "");
            if (!filename.startsWith("/")) {
                filename = "/" + filename;
            }
            Class<?> thisClass = context.getClass();
            InputStream stream = thisClass.getResourceAsStream("/assets" + filename);
            if(stream == null){
                throw new FileNotFoundException("File doesn't exists:" + file);
            }
            try{
                stream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }else{
            // When the project itself lives in assets, underscores are removed from the directory
            // part only. File "my_dir/a.wav" with location "@@ASSET@@/proj" gives pth "mydir" and
            // fileName "/a.wav", so "/assets/proj/mydir/a.wav" is opened.
            if(ProjectController.getLoadedProjectLocation(context).startsWith("@@ASSET@@")){
                String destinationFile = file;
                Class<?> thisClass = context.getClass();
                InputStream stream;
                if(destinationFile.contains("/")){
                    String pth = destinationFile.substring(0, destinationFile.lastIndexOf("/"));
                    String fileName = destinationFile.substring(destinationFile.lastIndexOf("/"));
                    if(pth.contains("_")){
                        pth = pth.replace("_", "");
                    }
                    destinationFile = pth + fileName;
                    String asset = ProjectController.getLoadedProjectLocation(context).replace("@@ASSET@@", "") + "/";
                    //the target is likely a asset
                    stream = thisClass.getResourceAsStream("/assets" + asset + destinationFile);
                    if(stream == null){
                        throw new FileNotFoundException("File doesn't exists:" + file);
                    }
                    try{
                        stream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }else{
                    // A name without a slash gets a leading slash instead, so "a.wav" with
                    // location "@@ASSET@@/proj" opens "/assets/proj/a.wav".
                    if (!destinationFile.startsWith("/")) {
                        destinationFile = "/" + destinationFile;
                    }
                    String asset = ProjectController.getLoadedProjectLocation(context).replace("@@ASSET@@", "");
                    //the target is likely a asset
                    stream = thisClass.getResourceAsStream("/assets" + asset + destinationFile);
                    if(stream == null){
                        throw new FileNotFoundException("File doesn't exists:" + file);
                    }
                    try{
                        stream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }else{
                // Otherwise the file must exist on disk under the project location after
                // StringUtils.fixPath.
                String loadFile = ProjectController.getLoadedProjectLocation() + "/" + file;
                loadFile = StringUtils.fixPath(loadFile);
                File f = new File(loadFile);
                if(!f.exists()){
                    throw new FileNotFoundException("File doesn't exists:" + file);
                }
            }
        }

        // The new Sound starts as Loading, so later calls for the same file wait on it instead of
        // starting a second decode.
        Sound sound = new Sound();
        sound.file = file;
        sound.state = State.Loading;
        HyperThread.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // Constructing the emitter performs the whole decode on the worker thread. The
                    // result goes to the engine thread, where soundData is set before state
                    // becomes Done, so a reader that sees Done also finds the data.
                    FileSoundEmitter emitter = new FileSoundEmitter(file);

                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            // The SoundData constructor already registers this emitter, so no
                            // separate addEmitter call is made here.
                            sound.soundData = new SoundData(emitter);
                            sound.state = State.Done;
                            listener.onLoaded(emitter);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            // Marking the sound Garbage makes any engine runnable waiting in the
                            // Loading branch return false.
                            sound.state = State.Garbage;
                            listener.onError(e);
                        }
                    });
                }
            }
        });
        // Each collection is updated under its own lock so update and findSound see the new entry.
        synchronized (FileSoundManager.soundList){
            soundList.add(sound);
        }
        synchronized (FileSoundManager.soundFileMap){
            soundFileMap.put(file, sound);
        }
        UPDATE_MODULE.attach();
    }

    /**
     * Load the sound
     *
     * @param file file
     * @return the emitter of the loaded sound
     * @throws FileNotFoundException if the file not found
     */
    public static FileSoundEmitter load(String file) throws FileNotFoundException {
        // A completed cache entry is shared without touching the disk.
        FileSoundEmitter f = newEmitter(file);
        if(f != null) return f;

        // Waits for a pending async load to leave Loading while holding soundFileMap, so other
        // lookups block until it does. On the engine thread, which would have to run the load's
        // completion itself, the file is decoded again below instead.
        synchronized (soundFileMap){
            Sound s = soundFileMap.get(file);
            if(s != null){
                try{
                    // Thread.sleep(0, 100) requests a 100-nanosecond pause between checks of the
                    // volatile state.
                    while (s.state == State.Loading && !Engine.isOpenglEngineThread()){
                        Thread.sleep(0, 100);
                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                // If the wait ended with the load Done and data set, that data is shared. After
                // Garbage, or when called on the engine thread, the method goes on to decode
                // synchronously.
                if(s.state == State.Done){
                    if(s.soundData != null){
                        FileSoundEmitter emitter = new FileSoundEmitter(s.file, s.soundData);
                        s.soundData.addEmitter(emitter);
                        return emitter;
                    }
                }
            }
        }
        Context context = Main.getContext();
        if(file.startsWith("@@ASSET@@")){
            String filename = file.replace("@@ASSET@@", "");
            if (!filename.startsWith("/")) {
                filename = "/" + filename;
            }
            Class<?> thisClass = context.getClass();
            InputStream stream = thisClass.getResourceAsStream("/assets" + filename);
            if(stream == null){
                throw new FileNotFoundException("File doesn't exists:" + file);
            }
            try{
                stream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }else{
            if(ProjectController.getLoadedProjectLocation(context).startsWith("@@ASSET@@")){
                String destinationFile = file;
                Class<?> thisClass = context.getClass();
                InputStream stream;
                if(destinationFile.contains("/")){
                    String pth = destinationFile.substring(0, destinationFile.lastIndexOf("/"));
                    String fileName = destinationFile.substring(destinationFile.lastIndexOf("/"));
                    if(pth.contains("_")){
                        pth = pth.replace("_", "");
                    }
                    destinationFile = pth + fileName;
                    String asset = ProjectController.getLoadedProjectLocation(context).replace("@@ASSET@@", "") + "/";
                    //the target is likely a asset
                    stream = thisClass.getResourceAsStream("/assets" + asset + destinationFile);
                    if(stream == null){
                        throw new FileNotFoundException("File doesn't exists:" + file);
                    }
                    try{
                        stream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }else{
                    if (!destinationFile.startsWith("/")) {
                        destinationFile = "/" + destinationFile;
                    }
                    String asset = ProjectController.getLoadedProjectLocation(context).replace("@@ASSET@@", "");
                    //the target is likely a asset
                    stream = thisClass.getResourceAsStream("/assets" + asset + destinationFile);
                    if(stream == null){
                        throw new FileNotFoundException("File doesn't exists:" + file);
                    }
                    try{
                        stream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }else{
                String loadFile = ProjectController.getLoadedProjectLocation() + "/" + file;
                loadFile = StringUtils.fixPath(loadFile);
                File fx = new File(loadFile);
                if(!fx.exists()){
                    throw new FileNotFoundException("File doesn't exists:" + file);
                }
            }
        }

        // A synchronous load registers its Sound directly as Done, and put replaces any entry for
        // the same file, including one still Loading.
        Sound sound = new Sound();
        sound.file = file;
        FileSoundEmitter emitter = new FileSoundEmitter(file);
        // The SoundData constructor registers the emitter and addEmitter adds it a second time;
        // removeEmitter deletes every reference to the same instance, so destroy clears both.
        sound.soundData = new SoundData(emitter);
        sound.soundData.addEmitter(emitter);
        sound.state = State.Done;

        synchronized (FileSoundManager.soundList){
            soundList.add(sound);
        }
        synchronized (FileSoundManager.soundFileMap){
            soundFileMap.put(file, sound);
        }
        UPDATE_MODULE.attach();

        return emitter;
    }

    /**
     * Cache entry for one file. state is volatile because the engine thread writes it while load
     * polls it from other threads.
     */
    private static class Sound{
        private String file;
        private volatile State state = State.Undefined;
        private SoundData soundData = null;
    }

    /**
     * Undefined is the value before a load assigns a state; Garbage marks a failed load or a sound
     * that update has evicted.
     */
    private enum State{
        Done,
        Loading,
        Undefined,
        Garbage
    }


    /**
     * Holds the buffers decoded once for a file and weak references to each emitter that shares
     * them, so an emitter dropped without destroy stops counting once it is collected.
     */
    public static class SoundData{
        private final NativeFloatBuffer leftData;
        private final NativeFloatBuffer rightData;
        private int sampleRate = 0;
        private int stepsCount = 0;
        private final List<WeakReference<FileSoundEmitter>> emitters = new ArrayList<>();

        /**
         * Takes the buffer references from the first emitter and registers that emitter as the
         * first user.
         */
        private SoundData(FileSoundEmitter emitter){
            this.leftData = emitter.getLeftData();
            this.rightData = emitter.getRightData();
            this.sampleRate = emitter.getSampleRate();
            this.stepsCount = emitter.getStepsCount();
            addEmitter(emitter);
        }

        public NativeFloatBuffer getLeft() {
            return leftData;
        }

        public NativeFloatBuffer getRight() {
            return rightData;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getStepsCount() {
            return stepsCount;
        }

        public void addEmitter(FileSoundEmitter emitter){
            if(emitter == null){
                throw new NullPointerException("emitter can't be null");
            }
            synchronized (emitters){
                emitters.add(new WeakReference<>(emitter));
            }
        }

        /**
         * Deletes every entry that refers to this exact instance, rescanning after each removal,
         * because the same emitter can be registered more than once.
         */
        public void removeEmitter(FileSoundEmitter emitter){
            if(emitter == null){
                throw new NullPointerException("emitter can't be null");
            }
            synchronized (emitters){
                boolean again = true;
                int searchStart = 0;
                while (again){
                    again = false;
                    for(int i = searchStart; i < emitters.size(); i++){
                        WeakReference<FileSoundEmitter> e = emitters.get(i);

                        if(e.get() == emitter){
                            emitters.remove(e);
                            again = true;
                            searchStart = Mathf.clamp0(i-1);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * onLoaded receives an emitter already registered with the shared data, and onError receives
     * the exception thrown while building it. Both run on the engine thread, except for a cache
     * hit in loadAsync, which calls onLoaded directly.
     */
    public interface AsyncListener {

        void onLoaded(FileSoundEmitter emitter);

        void onError(Throwable e);
    }
}
