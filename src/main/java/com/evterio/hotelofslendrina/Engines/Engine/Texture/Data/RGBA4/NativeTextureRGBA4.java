/*
 * Wraps a texture whose pixels live in a native buffer reached through JNI by a long handle, and
 * offers per-channel pixel reads and writes, painting from another texture, and upload and binding
 * for OpenGL. Construction either allocates an empty buffer of a given size or loads an external
 * file described by a BitmapLoader state. Both paths create the handle first and then register it
 * with a shared cleaner that frees native memory. Each public pixel accessor checks writability,
 * the garbage flag and the coordinates. It then goes through a private call* helper that picks the
 * native function or the heap texture based on isNative. A texture must be applied, which stores
 * its OpenGL id, before bind succeeds.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.RGBA4;

import android.content.Context;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.NativeTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.AssetTextureHandler;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.BitmapLoader;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.FailedToBindTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureNeedsImport;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureOutOfBoundingException;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.NativeTextureBufferCleaner;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferCleaner;
import com.evterio.hotelofslendrina.Engines.Native.Cleaner.BufferReference;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class NativeTextureRGBA4 extends NativeTexture {
    /**
     * One cleaner is shared by every instance; its listener frees a released handle through
     * nativeDeleteBuffer, and the static methods below forward engine lifecycle events to it.
     */
    private static final BufferCleaner bufferCleaner = new NativeTextureBufferCleaner(new BufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(long pointer) {
            nativeDeleteBuffer(pointer);
        }
    });

    /**
     * Fixed at construction; gates every pixel read and write through requireModification, and is
     * passed to native code when the buffer is allocated or loaded.
     */
    private final boolean allowModifications;
    /**
     * Cached size used for bounds checks: taken from the arguments for blank textures and read
     * back from the native buffer after a file load.
     */
    private int width, height;
    /**
     * Native handle from nativeTryCreate; destroyImmediate sets it to -1, and callPaint only takes
     * the native path for a source whose handle is >= 0.
     */
    private long pointer;
    /**
     * OpenGL texture id; -1 until apply stores the result of the upload.
     */
    private int id = -1;
    private final TextureConfig config;
    /**
     * Chooses, on every helper call, between the native buffer behind pointer and onHeapTexture.
     */
    private final boolean isNative;
    private final HeapTextureRGBA4 onHeapTexture;
    /**
     * Set by callApply when the id is non-negative and cleared by destroyImmediate; bind refuses
     * to run and isRenderable reports false while it is unset.
     */
    private boolean loadedOnOGL;

    static {
        // The cleaner field initialiser runs before this block because it comes first in the
        // class, so initStatic always has an object; the native library is loaded here before any
        // native method of this class can be called.
        bufferCleaner.initStatic();
        System.loadLibrary("native-texture-rgba4");
    }

    /**
     * Forwards to the cleaner's synchronous update; lpUpdate below forwards to its asynchronous
     * one.
     */
    public static void update(){
        bufferCleaner.syncUpdate();
    }

    public static void lpUpdate(){
        bufferCleaner.asyncUpdate();
    }

    /**
     * These two forward GL context loss and surface destruction to the cleaner, which acts for all
     * registered buffers at once.
     */
    public static void lostContext() {
        bufferCleaner.lostContext();
    }

    public static void surfaceDestroyed() {
        bufferCleaner.surfaceDestroyed();
    }

    private long callTryCreate(){
        return nativeTryCreate();
    }

    private long callAllocBuffer(long pointer, int width, int height, boolean modifiable, boolean mipmaps, int filter, int wrap){
        return nativeAllocBuffer(pointer, width, height, modifiable, mipmaps, filter, wrap);
    }

    /**
     * Loading from a path exists only for native buffers; a heap texture throws before reaching
     * native code.
     */
    private boolean callLoadExternalFile(long pointer, boolean modifiable, boolean mipmaps, int filter, int wrap, String path){
        if(!this.isNative){
            throw new RuntimeException("Not implemented on on-heap-textures");
        }
        return nativeLoadExternalFile(pointer,modifiable, mipmaps, filter, wrap,path);
    }

    private int callGetWidth(long pointer){
        return this.isNative ? nativeGetWidth(pointer) : this.onHeapTexture.width;
    }

    private int callGetHeight(long pointer){
        return this.isNative ? nativeGetHeight(pointer) : this.onHeapTexture.width;
    }

    /**
     * Channel getters and setters each choose native or heap storage per call; the heap getters'
     * int results are narrowed to char to match the native return type.
     */
    private char callGetPixelR(long pointer, int x, int y){
        return this.isNative ? nativeGetPixelR(pointer,x,y) : (char)this.onHeapTexture.getIntRed(x, y);
    }

    private void callSetPixelR(long pointer, int x, int y, char r){
        if(this.isNative){
            nativeSetPixelR(pointer, x, y, r);
        }
        else {
            this.onHeapTexture.setIntR(x, y, r);
        }
    }

    private char callGetPixelG(long pointer, int x, int y){
        return this.isNative ? nativeGetPixelG(pointer, x, y) : (char)this.onHeapTexture.getIntGreen(x, y);
    }

    private void callSetPixelG(long pointer, int x, int y, char g){
        if(this.isNative) {
            nativeSetPixelG(pointer, x, y, g);
        }
        else {
            this.onHeapTexture.setIntG(x, y, g);
        }
    }

    private char callGetPixelB(long pointer, int x, int y){
        return this.isNative ? nativeGetPixelB(pointer, x, y) : (char)this.onHeapTexture.getIntBlue(x, y);
    }

    private void callSetPixelB(long pointer, int x, int y, char b){
        if(this.isNative){
            nativeSetPixelB(pointer, x, y, b);
        }
        else {
            this.onHeapTexture.setIntB(x, y, b);
        }
    }

    private char callGetPixelA(long pointer, int x, int y){
        return this.isNative ? nativeGetPixelA(pointer, x, y) : (char)this.onHeapTexture.getIntAlpha(x, y);
    }

    private void callSetPixelA(long pointer, int x, int y, char a){
        if(this.isNative) {
            nativeSetPixelA(pointer, x, y, a);
        }
        else {
            this.onHeapTexture.setIntA(x, y, a);
        }
    }

    private void callSetPixel(long pointer, int x, int y, char r, char g, char b){
        if (this.isNative){
            nativeSetPixelRGB(pointer, x, y, r, g, b);
        }
        else {
            this.onHeapTexture.set(x, y, r, g, b);
        }
    }

    private void callSetPixel(long pointer, int x, int y, char r, char g, char b, char a){
        if(this.isNative){
            nativeSetPixelRGBA(pointer, x, y, r, g, b, a);
        }
        else {
            this.onHeapTexture.set(x, y, r, g, b, a);
        }
    }

    /**
     * Uses the single native copy only when both textures are native, the source reports loaded
     * and holds a handle >= 0; a false native result becomes an exception. Otherwise it resamples
     * through get and set.
     */
    private void callPaint(NativeTexture nativeTexture, int startX, int startY, int width, int height){
        if(this.isNative && nativeTexture.isNative() && nativeTexture.isLoaded() && nativeTexture.getPointer() >= 0){
            if(!nativePaint(this.pointer, nativeTexture.getPointer(), startX,startY,width,height)){
                throw new RuntimeException("Native paint failed!");
            }
        }
        else {
            // Fallback: sample the other texture scaled onto the target rectangle, pixel by pixel
            int ow = nativeTexture.getWidth();
            int oh = nativeTexture.getHeight();

            int endX = startX + width;
            int endY = startY + height;

            ColorINT color = new ColorINT();
            for(int x = startX; x < endX; x++){
                for(int y = startY; y < endY; y++){
                    // Nearest-neighbour scaling: with width 3 and a source 5 wide, x offsets 0, 1,
                    // 2 give vx 0, 0.5, 1 and tx 0, 2, 4, so the first and last target columns map
                    // to the source edges. With width 1 the division is 0f/0, which is NaN, and
                    // (int) of NaN is 0, so column 0 is sampled.
                    float vx = (float)(x - startX) / (width - 1);
                    float vy = (float)(y - startY) / (height - 1);

                    int tx = (int) ((ow - 1) * vx);
                    int ty = (int) ((oh - 1) * vy);

                    // One ColorINT is reused for every pixel. set goes through this texture's
                    // public checks, so writability and bounds are enforced per pixel. If the
                    // source is of this class, its get also requires that source to be modifiable.
                    nativeTexture.get(tx,ty,color);
                    this.set(x,y,color);
                }
            }
        }
    }

    /**
     * Stores the id and derives loadedOnOGL from it in one place, so apply and bind agree: any
     * negative id counts as not uploaded.
     */
    private int callApply(long pointer){
        if(this.isNative){
            this.id = nativeApply(pointer);
        }
        else {
            this.id = this.onHeapTexture.apply();
        }

        this.loadedOnOGL = this.id >= 0;

        return this.id;
    }

    private boolean callBind(long pointer){
        return this.isNative ? nativeBind(pointer) : this.onHeapTexture.bind();
    }

    /**
     * Only native buffers are told about context loss; heap textures do nothing here.
     */
    private void callLostOGLContext(long pointer){
        if(this.isNative){
            nativeLostOGLContext(pointer);
        }
    }

    /**
     * Size is validated first, so no native handle is created for a zero or negative size. A null
     * config is replaced by a default whose allowModifications copies the argument; a supplied
     * config is kept as is, while the flag used for checks still comes from the argument.
     */
    public NativeTextureRGBA4(int width, int height, boolean allowModifications, TextureConfig config){
        if(width <= 0 || height <= 0){
            throw new IllegalArgumentException("Width and height can't be <= 0");
        }
        this.width = width;
        this.height = height;
        this.allowModifications = allowModifications;

        if(config == null){
            this.config = new TextureConfig();
            this.config.allowModifications = allowModifications;
        }
        else {
            this.config = config;
        }

        this.pointer = this.callTryCreate();
        this.onHeapTexture = null;
        // Maps the config's filter enum to the integer code passed to native code; anything other
        // than BiLinear or TriLinear becomes nearest. Wrap below maps the same way, with clamp as
        // the fallback.
        int filter = FILTER_NEAREST;
        switch (this.config.filter){
            case BiLinear:
                filter = FILTER_BILINEAR;
                break;
            case TriLinear:
                filter = FILTER_TRILINEAR;
                break;
            default:
                break;
        }
        int wrap = WRAP_CLAMP;
        switch (this.config.wrap){
            case Repeat:
                wrap = WRAP_REPEAT;
                break;
            case MirrorRepeat:
                wrap = WRAP_MIRROR_REPEAT;
                break;
            default:
                break;
        }
        this.callAllocBuffer(this.pointer,width,height,this.allowModifications,this.config.genMipmaps,filter,wrap);
        this.isNative = true;

        // Registers the handle with the shared cleaner only after allocation, tied to this object.
        bufferCleaner.addReference(new BufferReference(this, this.pointer,true));
    }

    /**
     * Builds a texture from file info already gathered into state. The size is not known in
     * advance and is read from the native buffer once the file loads. Writability comes from the
     * config here, not from an argument.
     */
    public NativeTextureRGBA4(Context context, BitmapLoader.State state, TextureConfig config){
        if(config == null){
            this.config = new TextureConfig();
        }
        else {
            this.config = config;
        }
        this.allowModifications = this.config.allowModifications;
        this.pointer = this.callTryCreate();
        this.onHeapTexture = null;
        this.isNative = true;

        int filter = FILTER_NEAREST;
        switch (this.config.filter){
            case BiLinear:
                filter = FILTER_BILINEAR;
                break;
            case TriLinear:
                filter = FILTER_TRILINEAR;
                break;
            default:
                break;
        }
        int wrap = WRAP_CLAMP;
        switch (this.config.wrap){
            case Repeat:
                wrap = WRAP_REPEAT;
                break;
            case MirrorRepeat:
                wrap = WRAP_MIRROR_REPEAT;
                break;
            default:
                break;
        }

        // Asset paths go to AssetTextureHandler first; if state.isAsset is still set afterwards,
        // construction throws, because only external files load natively.
        if(state.isAsset){
            AssetTextureHandler.handle(state);
        }

        if(!state.isAsset) {
            // A false result from the native load becomes FailedToLoadTexture carrying the path.
            boolean loaded = this.callLoadExternalFile(this.pointer,this.allowModifications,this.config.genMipmaps,filter,wrap,state.path);
            if(!loaded){
                throw new FailedToLoadTexture("Failed to load texture on c++ (" + state.path + ")");
            }
        }
        else {
            throw new RuntimeException("loading assets is not implemented yet!");
        }

        // Must follow a successful load, since the size is read from the loaded buffer.
        this.width = this.callGetWidth(this.pointer);
        this.height = this.callGetHeight(this.pointer);

        bufferCleaner.addReference(new BufferReference(this, this.pointer,true));
    }

    /**
     * Rejects null or empty paths before touching BitmapLoader. The config comes from the per-file
     * settings if any, else defaults. When apply is true, the upload is queued with
     * Engine.runOnEngine rather than done here, so the returned texture is not renderable until
     * the engine runs that task.
     */
    public static NativeTextureRGBA4 loadFile(Context context, String path, boolean apply){
        if(path == null || path.isEmpty()){
            throw new IllegalArgumentException("Path can't be null or empty");
        }

        BitmapLoader.State state = new BitmapLoader.State();
        BitmapLoader.loadInfoOrThrowError(context, path, state);

        TextureConfig config = BitmapLoader.loadTextureConfig(path, context);
        if(config == null){
            config = new TextureConfig();
        }

        final NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(context, state, config);
        if(apply){
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    nativeTexture.apply();
                }
            });
        }

        return nativeTexture;
    }

    /**
     * Works like the other loadFile but takes the config from the caller. It returns null instead
     * of throwing when BitmapLoader raises TextureNeedsImport, and a null config still becomes the
     * default.
     */
    public static NativeTextureRGBA4 loadFile(Context context, String path, boolean apply, TextureConfig config){
        if(path == null || path.isEmpty()){
            throw new IllegalArgumentException("Path can't be null or empty");
        }

        BitmapLoader.State state = new BitmapLoader.State();
        try {
            BitmapLoader.loadInfoOrThrowError(context, path, state);
        }
        catch (TextureNeedsImport tni){
            return null;
        }

        if(config == null){
            config = new TextureConfig();
        }

        final NativeTextureRGBA4 nativeTexture = new NativeTextureRGBA4(context, state, config);
        if(apply){
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    nativeTexture.apply();
                }
            });
        }

        return nativeTexture;
    }

    /**
     * Convenience constructors: the flag-only form builds a default config with that flag, the
     * config-only form is writable only if the config says so, and the size-only form is
     * read-only.
     */
    public NativeTextureRGBA4(int width, int height){
        this(width, height, null);
    }

    public NativeTextureRGBA4(int width, int height, boolean allowModifications){
        this(width, height, allowModifications, null);
    }

    public NativeTextureRGBA4(int width, int height, TextureConfig textureConfig){
        this(width, height, textureConfig != null && textureConfig.allowModifications, textureConfig);
    }

    /**
     * Reads pass through requireModification too, so a texture built without allowModifications
     * rejects pixel reads as well as writes.
     */
    @Override
    public ColorINT get(int x, int y) {
        requireModification();
        return get(x, y, new ColorINT());
    }

    /**
     * validateAndThrow either throws for a garbage buffer or returns true. Bad coordinates throw
     * before the try. A failure in any channel call is only printed, and then setInts is skipped,
     * so saveInto is returned unchanged.
     */
    @Override
    public ColorINT get(int x, int y, ColorINT saveInto) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                char r = this.callGetPixelR(this.pointer, x, y);
                char g = this.callGetPixelG(this.pointer, x, y);
                char b = this.callGetPixelB(this.pointer, x, y);
                char a = this.callGetPixelA(this.pointer, x, y);
                // setInts takes alpha first, then red, green and blue.
                saveInto.setInts(a, r, g, b);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
        return saveInto;
    }

    /**
     * Float channel reads divide the stored char value by 255, so 255 gives 1.0 and 128 about
     * 0.502; a caught failure yields 0.
     */
    @Override
    public float getFloatRed(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            char v = 0;
            try {
                v = this.callGetPixelR(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
            return (float)v / 255f;
        }
        return 0f;
    }

    @Override
    public float getFloatGreen(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            char v = 0;
            try {
                v = this.callGetPixelG(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
            return (float)v / 255f;
        }
        return 0f;
    }

    @Override
    public float getFloatBlue(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            char v = 0;
            try {
                v = this.callGetPixelB(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
            return (float)v / 255f;
        }
        return 0f;
    }

    @Override
    public float getFloatAlpha(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            char v = 0;
            try {
                v = this.callGetPixelA(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
            return (float)v / 255f;
        }
        return 0f;
    }

    /**
     * Integer reads return the raw char channel widened to int, with 0 on a caught failure.
     */
    @Override
    public int getIntRed(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                return this.callGetPixelR(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getIntGreen(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                return this.callGetPixelG(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getIntBlue(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                return this.callGetPixelB(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getIntAlpha(int x, int y) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                return this.callGetPixelA(this.pointer, x, y);
            }
            catch(RuntimeException e){
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Converts through the color's float accessors and truncates after scaling by 255; unlike the
     * float overloads below, no clamp is applied here.
     */
    @Override
    public void set(int x, int y, ColorINT color) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                float fr = color.getFRed();
                float fg = color.getFGreen();
                float fb = color.getFBlue();
                float fa = color.getFAlpha();

                this.callSetPixel(this.pointer, x, y, (char) (fr * 255f), (char) (fg * 255f), (char) (fb * 255f), (char) (fa * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clamps each channel to 0..1 before scaling by 255 and truncating, so 0.5 becomes 127 and 1.2
     * becomes 255.
     */
    @Override
    public void set(int x, int y, float r, float g, float b, float a) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                r = Mathf.clamp01(r);
                g = Mathf.clamp01(g);
                b = Mathf.clamp01(b);
                a = Mathf.clamp01(a);
                this.callSetPixel(this.pointer, x, y, (char) (r * 255f), (char) (g * 255f), (char) (b * 255f), (char) (a * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The RGB form calls the three-channel setter, which takes no alpha argument.
     */
    @Override
    public void set(int x, int y, float r, float g, float b) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                r = Mathf.clamp01(r);
                g = Mathf.clamp01(g);
                b = Mathf.clamp01(b);
                this.callSetPixel(this.pointer, x, y, (char) (r * 255f), (char) (g * 255f), (char) (b * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-channel float setters clamp and scale the same way and write only their own channel.
     */
    @Override
    public void setR(int x, int y, float r) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                r = Mathf.clamp01(r);
                this.callSetPixelR(this.pointer, x, y, (char) (r * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setG(int x, int y, float g) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                g = Mathf.clamp01(g);
                this.callSetPixelG(this.pointer, x, y, (char) (g * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setB(int x, int y, float b) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                b = Mathf.clamp01(b);
                this.callSetPixelB(this.pointer, x, y, (char) (b * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setA(int x, int y, float a) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                a = Mathf.clamp01(a);
                this.callSetPixelA(this.pointer, x, y, (char) (a * 255f));
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer setters clamp to 0..255 before narrowing to char, so -5 becomes 0 and 300 becomes
     * 255 instead of wrapping.
     */
    @Override
    public void set(int x, int y, int r, int g, int b, int a) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                r = Mathf.clamp(0, r, 255);
                g = Mathf.clamp(0, g, 255);
                b = Mathf.clamp(0, b, 255);
                a = Mathf.clamp(0, a, 255);
                this.callSetPixel(this.pointer, x, y, (char) r, (char) g, (char) b, (char) a);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void set(int x, int y, int r, int g, int b) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                r = Mathf.clamp(0, r, 255);
                g = Mathf.clamp(0, g, 255);
                b = Mathf.clamp(0, b, 255);
                this.callSetPixel(this.pointer, x, y, (char) r, (char) g, (char) b);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setR(int x, int y, int r) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                r = Mathf.clamp(0, r, 255);
                this.callSetPixelR(this.pointer, x, y, (char) r);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setG(int x, int y, int g) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                g = Mathf.clamp(0, g, 255);
                this.callSetPixelG(this.pointer, x, y, (char) g);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setB(int x, int y, int b) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                b = Mathf.clamp(0, b, 255);
                this.callSetPixelB(this.pointer, x, y, (char) b);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setA(int x, int y, int a) {
        requireModification();
        if(this.validateAndThrow()) {
            this.validateCoordinates(x, y);
            try {
                a = Mathf.clamp(0, a, 255);
                this.callSetPixelA(this.pointer, x, y, (char) a);
            }
            catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * Checks the target rectangle against this texture's size and the source for null before any
     * pixel is touched; the source's size is not checked, since the fallback in callPaint scales
     * it to fit.
     */
    @Override
    public void paint(NativeTexture nativeTexture, int startX, int startY, int width, int height) {
        if(width + startX > this.getWidth()){
            throw new TextureOutOfBoundingException("width + startX (" + (width + startX) + ") can't be > this.width (" + this.getWidth() + ")");
        }

        if(height + startY > this.getHeight()){
            throw new TextureOutOfBoundingException("height + startY (" + (height + startY) + ") can't be > this.height (" + this.getHeight() + ")");
        }

        if(startX < 0){
            throw new TextureOutOfBoundingException("startX can't be < 0");
        }

        if(startY < 0){
            throw new TextureOutOfBoundingException("startX can't be < 0");
        }

        if(nativeTexture == null){
            throw new NullPointerException("nativeTexture can't be null");
        }

        this.callPaint(nativeTexture,startX,startY,width,height);
    }

    /**
     * Throws on a negative id rather than returning false, so a return value is always true.
     */
    @Override
    public boolean apply() {
        int result = this.callApply(this.pointer);
        this.id = result;
        if(result < 0){
            throw new UnsupportedTextureOperation("apply failed");
        }
        return true;
    }

    /**
     * Requires a prior successful apply; a false result from the bind call becomes
     * FailedToBindTexture, so callers only ever see true.
     */
    @Override
    public boolean bind() {
        if(!this.loadedOnOGL){
            throw new UnsupportedTextureOperation("Can't bind a unloaded texture");
        }
        boolean result = this.callBind(this.pointer);
        if(!result){
            throw new FailedToBindTexture();
        }
        return result;
    }

    @Override
    public int getID() {
        return id;
    }

    /**
     * Errors from the context-loss call are printed and swallowed, so one failing texture does not
     * throw into the caller.
     */
    @Override
    public void lostOGLContext() {
        try {
            this.callLostOGLContext(this.pointer);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRenderable() {
        return this.loadedOnOGL;
    }

    /**
     * Native release is deferred to the engine thread; until that task runs, pointer and
     * loadedOnOGL keep their old values. Afterwards bind throws, and other textures painting from
     * this one skip the native path.
     */
    @Override
    public void destroyImmediate() {
        if(this.isNative){
            final NativeTextureRGBA4 rgba = this;
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    bufferCleaner.deleteImmediate(rgba);
                    rgba.pointer = -1;
                    rgba.loadedOnOGL = false;
                }
            });
        }
        else {
            if(this.onHeapTexture != null) {
                this.onHeapTexture.destroyImmediate();
            }
        }
    }

    @Override
    public boolean isNative() {
        return this.isNative;
    }

    @Override
    public long getPointer() {
        return this.pointer;
    }

    /**
     * Always reports true, so in callPaint the handle check on getPointer decides the native path.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Returns true or throws; callers use it as a condition only to guard the rest of their body.
     */
    private boolean validateAndThrow(){
        if(isGarbage()){
            throw new RuntimeException("Buffer is garbage!");
        }
        return true;
    }

    /**
     * Bounds are half-open: valid x runs from 0 to width-1 and y from 0 to height-1.
     */
    private void validateCoordinates(int x, int y){
        if(x < 0 || x >= this.width){
            throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + this.width + ")");
        }
        if(y < 0 || y >= this.height){
            throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + this.height + ")");
        }
    }

    private void requireModification(){
        if(!this.allowModifications) {
            throw new RuntimeException("Immutable texture, if you want to modify the pixels in real time, go to the texture settings and activate the \"modifiable\" option (if texture was loaded from a file)");
        }
    }

    @Override
    public boolean isWritable() {
        return this.allowModifications;
    }

    /**
     * Only flags the object as garbage, after which pixel accessors throw through
     * validateAndThrow; it does not call native code itself.
     */
    public void destroy(){
        this.setGarbage();
    }

    @Override
    public long getPointerCritical() {
        return this.pointer;
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        return TextureConfig.Format.RGBA4;
    }

    /**
     * Native entry points in the library loaded by the static block; every one except
     * nativeTryCreate takes the handle it returned as the first argument.
     */
    public native static long nativeTryCreate();
    private static native void nativeDeleteBuffer(long pointer);
    public static native long nativeAllocBuffer(long pointer, int width, int height, boolean modifiable, boolean mipmaps, int filter, int wrap);
    public static native boolean nativeLoadExternalFile(long pointer, boolean modifiable, boolean mipmaps, int filter, int wrap, String path);
    private static native int nativeGetWidth(long pointer);
    private static native int nativeGetHeight(long pointer);

    private static native char nativeGetPixelR(long pointer, int x, int y);
    private static native char nativeGetPixelG(long pointer, int x, int y);
    private static native char nativeGetPixelB(long pointer, int x, int y);
    private static native char nativeGetPixelA(long pointer, int x, int y);

    private static native void nativeSetPixelR(long pointer, int x, int y, char r);
    private static native void nativeSetPixelB(long pointer, int x, int y, char b);
    private static native void nativeSetPixelG(long pointer, int x, int y, char g);
    private static native void nativeSetPixelA(long pointer, int x, int y, char a);

    private static native void nativeSetPixelRGB(long pointer, int x, int y, char r, char g, char b);
    private static native void nativeSetPixelRGBA(long pointer, int x, int y, char r, char g, char b, char a);

    private static native boolean nativePaint(long pointer, long otherPointer, int startX, int startY, int width, int height);

    private static native int nativeApply(long pointer);
    private static native boolean nativeBind(long pointer);
    private static native float nativeLostOGLContext(long pointer);
}
