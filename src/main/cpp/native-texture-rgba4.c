/*
 * native-texture-rgba4: an RGBA texture whose pixels live in native memory.
 *
 * Pixels are four 8-bit channels (R, G, B, A, each 0..255), stored row by row from the top, and
 * start out opaque white. They can be read and written per channel, painted from another texture
 * (nearest-neighbour, the whole source scaled onto a rectangle), or loaded from an image file
 * through android.graphics.BitmapFactory. apply uploads them to an OpenGL texture, with the
 * filter, wrap and mipmap settings given at allocation; bind binds it. GL is reached through the
 * static methods of android.opengl.GLES20, on the calling (GL) thread. A texture that is not
 * modifiable drops its pixels once uploaded.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define GL_TEXTURE_2D 0x0DE1
#define GL_UNSIGNED_BYTE 0x1401
#define GL_RGBA 0x1908
#define GL_NEAREST 0x2600
#define GL_LINEAR 0x2601
#define GL_NEAREST_MIPMAP_NEAREST 0x2700
#define GL_LINEAR_MIPMAP_NEAREST 0x2701
#define GL_LINEAR_MIPMAP_LINEAR 0x2703
#define GL_TEXTURE_MAG_FILTER 0x2800
#define GL_TEXTURE_MIN_FILTER 0x2801
#define GL_TEXTURE_WRAP_S 0x2802
#define GL_TEXTURE_WRAP_T 0x2803
#define GL_REPEAT 0x2901
#define GL_CLAMP_TO_EDGE 0x812F
#define GL_MIRRORED_REPEAT 0x8370

/* Filter and wrap codes, as NativeTexture.FILTER_* and WRAP_*. */
enum { FILTER_NEAREST, FILTER_BILINEAR, FILTER_TRILINEAR };
enum { WRAP_CLAMP, WRAP_REPEAT, WRAP_MIRROR_REPEAT };

typedef struct {
    jint width, height;
    unsigned char *pixels; /* width * height * 4 bytes, or NULL */
    jboolean modifiable, mipmaps;
    jint filter, wrap;
    jint glId; /* -1 until uploaded */
} Texture;

static Texture *texture(jlong ptr) {
    return (Texture *) (intptr_t) ptr;
}

/* The pixel at (x, y), or NULL when there are no pixels or it is outside the texture. */
static unsigned char *pixel(const Texture *t, jint x, jint y) {
    if (t->pixels == NULL || x < 0 || y < 0 || x >= t->width || y >= t->height) return NULL;
    return t->pixels + ((size_t) y * t->width + x) * 4;
}

static jchar getChannel(jlong ptr, jint x, jint y, int channel) {
    unsigned char *p = pixel(texture(ptr), x, y);
    return p != NULL ? p[channel] : 0;
}

static void setChannel(jlong ptr, jint x, jint y, int channel, jchar value) {
    unsigned char *p = pixel(texture(ptr), x, y);
    if (p != NULL) p[channel] = (unsigned char) value;
}

static void setup(Texture *t, jint width, jint height, jboolean modifiable, jboolean mipmaps, jint filter, jint wrap) {
    free(t->pixels);
    t->pixels = malloc((size_t) width * height * 4);
    t->width = t->pixels != NULL ? width : 0;
    t->height = t->pixels != NULL ? height : 0;
    t->modifiable = modifiable;
    t->mipmaps = mipmaps;
    t->filter = filter;
    t->wrap = wrap;
}

/* Calls a void static method of GLES20; does nothing while a Java exception is pending. */
static void gl(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID method;
    va_list args;

    if ((*env)->ExceptionCheck(env)) return;
    cls = (*env)->FindClass(env, "android/opengl/GLES20");
    if (cls == NULL) return;
    method = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (method != NULL) {
        va_start(args, sig);
        (*env)->CallStaticVoidMethodV(env, cls, method, args);
        va_end(args);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* Creates (create != 0) or deletes the GL texture name in t->glId, through an int[1]. */
static void glName(JNIEnv *env, Texture *t, int create) {
    jintArray ids = (*env)->NewIntArray(env, 1);

    if (ids == NULL) return;
    if (!create) (*env)->SetIntArrayRegion(env, ids, 0, 1, &t->glId);
    gl(env, create ? "glGenTextures" : "glDeleteTextures", "(I[II)V", (jint) 1, ids, (jint) 0);
    if (create && !(*env)->ExceptionCheck(env)) (*env)->GetIntArrayRegion(env, ids, 0, 1, &t->glId);
    (*env)->DeleteLocalRef(env, ids);
}

/* Sets the filters and wraps on the bound texture. A mipmap min filter only comes with mipmaps. */
static void setParameters(JNIEnv *env, const Texture *t) {
    jint minFilter = 0, magFilter = 0, wrap = 0;

    switch (t->filter) {
        case FILTER_NEAREST:
            minFilter = t->mipmaps ? GL_NEAREST_MIPMAP_NEAREST : GL_NEAREST;
            magFilter = GL_NEAREST;
            break;
        case FILTER_BILINEAR:
            minFilter = t->mipmaps ? GL_LINEAR_MIPMAP_NEAREST : GL_NEAREST;
            magFilter = GL_LINEAR;
            break;
        case FILTER_TRILINEAR:
            minFilter = t->mipmaps ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR;
            magFilter = GL_LINEAR;
            break;
    }
    switch (t->wrap) {
        case WRAP_CLAMP: wrap = GL_CLAMP_TO_EDGE; break;
        case WRAP_REPEAT: wrap = GL_REPEAT; break;
        case WRAP_MIRROR_REPEAT: wrap = GL_MIRRORED_REPEAT; break;
    }
    if (minFilter != 0) {
        gl(env, "glTexParameteri", "(III)V", (jint) GL_TEXTURE_2D, (jint) GL_TEXTURE_MIN_FILTER, minFilter);
        gl(env, "glTexParameteri", "(III)V", (jint) GL_TEXTURE_2D, (jint) GL_TEXTURE_MAG_FILTER, magFilter);
    }
    if (wrap != 0) {
        gl(env, "glTexParameteri", "(III)V", (jint) GL_TEXTURE_2D, (jint) GL_TEXTURE_WRAP_S, wrap);
        gl(env, "glTexParameteri", "(III)V", (jint) GL_TEXTURE_2D, (jint) GL_TEXTURE_WRAP_T, wrap);
    }
}

JNIEXPORT jlong JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeTryCreate(
        JNIEnv *env, jclass cls) {
    Texture *t = calloc(1, sizeof(Texture));

    if (t == NULL) return 0;
    t->glId = -1;
    return (jlong) (intptr_t) t;
}

/* Frees the pixels and the texture, deleting its GL texture if it was uploaded. */
JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeDeleteBuffer(
        JNIEnv *env, jclass cls, jlong ptr) {
    Texture *t = texture(ptr);

    if (t == NULL) return;
    if (t->glId >= 0) glName(env, t, 0);
    free(t->pixels);
    free(t);
}

/* Allocates width x height opaque white pixels. Returns the pointer, or 0 when out of memory. */
JNIEXPORT jlong JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeAllocBuffer(
        JNIEnv *env, jclass cls, jlong ptr, jint width, jint height, jboolean modifiable, jboolean mipmaps,
        jint filter, jint wrap) {
    Texture *t = texture(ptr);

    setup(t, width, height, modifiable, mipmaps, filter, wrap);
    if (t->pixels == NULL) return 0;
    memset(t->pixels, 255, (size_t) width * height * 4);
    return ptr;
}

/* Decodes the image file with BitmapFactory.decodeFile; false when it cannot be decoded. */
JNIEXPORT jboolean JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeLoadExternalFile(
        JNIEnv *env, jclass cls, jlong ptr, jboolean modifiable, jboolean mipmaps, jint filter, jint wrap, jstring path) {
    Texture *t = texture(ptr);
    jclass factory, bitmapClass;
    jmethodID decodeFile;
    jobject bitmap;
    jintArray argb;
    jint width, height, *src;
    size_t i, count;

    factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    if (factory == NULL) return JNI_FALSE;
    decodeFile = (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    if (decodeFile == NULL) return JNI_FALSE;
    bitmap = (*env)->CallStaticObjectMethod(env, factory, decodeFile, path);
    if ((*env)->ExceptionCheck(env) || bitmap == NULL) return JNI_FALSE;

    bitmapClass = (*env)->GetObjectClass(env, bitmap);
    width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if (width <= 0 || height <= 0) return JNI_FALSE;
    count = (size_t) width * height;
    argb = (*env)->NewIntArray(env, (jsize) count);
    if (argb == NULL) return JNI_FALSE;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
                           argb, (jint) 0, width, (jint) 0, (jint) 0, width, height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "recycle", "()V"));
    if ((*env)->ExceptionCheck(env)) return JNI_FALSE;

    setup(t, width, height, modifiable, mipmaps, filter, wrap);
    if (t->pixels == NULL) return JNI_FALSE;
    src = (*env)->GetIntArrayElements(env, argb, NULL);
    if (src == NULL) return JNI_FALSE;
    for (i = 0; i < count; i++) {
        uint32_t c = (uint32_t) src[i];
        unsigned char *p = t->pixels + i * 4;
        p[0] = (unsigned char) (c >> 16);
        p[1] = (unsigned char) (c >> 8);
        p[2] = (unsigned char) c;
        p[3] = (unsigned char) (c >> 24);
    }
    (*env)->ReleaseIntArrayElements(env, argb, src, JNI_ABORT);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeGetWidth(
        JNIEnv *env, jclass cls, jlong ptr) {
    return texture(ptr)->width;
}

JNIEXPORT jint JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeGetHeight(
        JNIEnv *env, jclass cls, jlong ptr) {
    return texture(ptr)->height;
}

JNIEXPORT jchar JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeGetPixelR(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y) {
    return getChannel(ptr, x, y, 0);
}

JNIEXPORT jchar JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeGetPixelG(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y) {
    return getChannel(ptr, x, y, 1);
}

JNIEXPORT jchar JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeGetPixelB(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y) {
    return getChannel(ptr, x, y, 2);
}

JNIEXPORT jchar JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeGetPixelA(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y) {
    return getChannel(ptr, x, y, 3);
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeSetPixelR(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jchar r) {
    setChannel(ptr, x, y, 0, r);
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeSetPixelG(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jchar g) {
    setChannel(ptr, x, y, 1, g);
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeSetPixelB(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jchar b) {
    setChannel(ptr, x, y, 2, b);
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeSetPixelA(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jchar a) {
    setChannel(ptr, x, y, 3, a);
}

/* Alpha is kept. */
JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeSetPixelRGB(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jchar r, jchar g, jchar b) {
    unsigned char *p = pixel(texture(ptr), x, y);

    if (p == NULL) return;
    p[0] = (unsigned char) r;
    p[1] = (unsigned char) g;
    p[2] = (unsigned char) b;
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeSetPixelRGBA(
        JNIEnv *env, jclass cls, jlong ptr, jint x, jint y, jchar r, jchar g, jchar b, jchar a) {
    unsigned char *p = pixel(texture(ptr), x, y);

    if (p == NULL) return;
    p[0] = (unsigned char) r;
    p[1] = (unsigned char) g;
    p[2] = (unsigned char) b;
    p[3] = (unsigned char) a;
}

/*
 * Paints the whole of the other texture, scaled nearest-neighbour, onto the width x height
 * rectangle at (startX, startY). Source offsets are truncated, not rounded: with width 4 and a
 * source 8 wide, columns 0, 2, 4 and 7 are taken. False when either texture has no pixels or the
 * rectangle does not fit.
 */
JNIEXPORT jboolean JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativePaint(
        JNIEnv *env, jclass cls, jlong ptr, jlong otherPtr, jint startX, jint startY, jint width, jint height) {
    Texture *t = texture(ptr), *o = texture(otherPtr);
    jint x, y;

    if (t->pixels == NULL || o->pixels == NULL || startX < 0 || startY < 0
        || width > t->width - startX || height > t->height - startY)
        return JNI_FALSE;
    for (x = 0; x < width; x++) {
        for (y = 0; y < height; y++) {
            float vx = width > 1 ? (float) x / (width - 1) : 0;
            float vy = height > 1 ? (float) y / (height - 1) : 0;
            jint tx = (jint) ((o->width - 1) * vx);
            jint ty = (jint) ((o->height - 1) * vy);

            memmove(pixel(t, startX + x, startY + y), pixel(o, tx, ty), 4);
        }
    }
    return JNI_TRUE;
}

/*
 * Uploads the pixels, creating the GL texture on the first call, and returns its id (-1 on
 * failure). The texture is left unbound. Once a non-modifiable texture is uploaded its pixels are
 * dropped, and later calls return the same id without uploading.
 */
JNIEXPORT jint JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeApply(
        JNIEnv *env, jclass cls, jlong ptr) {
    Texture *t = texture(ptr);
    jobject data;

    if (t->pixels == NULL) return t->glId;
    if (t->glId < 0) glName(env, t, 1);
    if (t->glId < 0 || (*env)->ExceptionCheck(env)) return -1;

    data = (*env)->NewDirectByteBuffer(env, t->pixels, (jlong) t->width * t->height * 4);
    if (data == NULL) return -1;
    gl(env, "glBindTexture", "(II)V", (jint) GL_TEXTURE_2D, t->glId);
    setParameters(env, t);
    gl(env, "glTexImage2D", "(IIIIIIIILjava/nio/Buffer;)V", (jint) GL_TEXTURE_2D, (jint) 0, (jint) GL_RGBA,
       t->width, t->height, (jint) 0, (jint) GL_RGBA, (jint) GL_UNSIGNED_BYTE, data);
    if (t->mipmaps) gl(env, "glGenerateMipmap", "(I)V", (jint) GL_TEXTURE_2D);
    gl(env, "glBindTexture", "(II)V", (jint) GL_TEXTURE_2D, (jint) 0);
    (*env)->DeleteLocalRef(env, data);
    if ((*env)->ExceptionCheck(env)) return -1;

    if (!t->modifiable) {
        free(t->pixels);
        t->pixels = NULL;
    }
    return t->glId;
}

/* Leaves the texture bound to GL_TEXTURE_2D; false when it was never uploaded. */
JNIEXPORT jboolean JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeBind(
        JNIEnv *env, jclass cls, jlong ptr) {
    Texture *t = texture(ptr);

    if (t->glId < 0) return JNI_FALSE;
    gl(env, "glBindTexture", "(II)V", (jint) GL_TEXTURE_2D, t->glId);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* The GL texture went with the context: forget its id so the next apply creates a new one. */
JNIEXPORT jfloat JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Texture_Data_RGBA4_NativeTextureRGBA4_nativeLostOGLContext(
        JNIEnv *env, jclass cls, jlong ptr) {
    texture(ptr)->glId = -1;
    return 0;
}
