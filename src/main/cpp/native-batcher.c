/*
 * native-batcher: merges many meshes into one set of shared vertex buffers.
 *
 * A batcher holds the destination buffers (positions, triangles, normals, UVs, tangents,
 * bitangents) and one record per model: its source buffers, its vertex and triangle counts, its
 * matrix (16 floats, column-major) and where it goes in the destination. Building a model writes
 * its positions through the matrix, its normals, tangents and bitangents through the matrix's
 * rotation part (renormalised), copies its UVs, and shifts its triangle indices by its vertex
 * offset. Counts and offsets are in vertices and triangles (3 ints each).
 *
 * Buffers are NativeBuffer pointers: handles resolved to their direct ByteBuffer through
 * NativeBuffer.direct on every call, since a buffer can be freed between calls. Source data
 * missing or shorter than the model's count is written as zeros.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int used;
    jlong vers, tris, norms, uvs, tngs, bngs, mtx;
    jint versCount, trisCount, versOffset, trisOffset;
} Model;

typedef struct {
    jlong vers, tris, norms, uvs, tngs, bngs;
    Model *models;
    jint modelsCount;
} Batcher;

typedef struct {
    JNIEnv *env;
    jclass cls;
    jmethodID direct;
} Resolver;

static Batcher *batcher(jlong ptr) {
    return (Batcher *) (intptr_t) ptr;
}

static int resolverInit(JNIEnv *env, Resolver *r) {
    r->env = env;
    r->cls = (*env)->FindClass(env, "com/evterio/hotelofslendrina/Engines/Native/Base/NativeBuffer");
    if (r->cls == NULL) return 0;
    r->direct = (*env)->GetStaticMethodID(env, r->cls, "direct", "(J)Ljava/nio/ByteBuffer;");
    return r->direct != NULL;
}

/*
 * The memory behind a pointer, with *count set to how many elements of elemSize bytes it holds.
 * NULL with a count of 0 for a null, unknown or freed pointer. The buffer stays alive as a local
 * reference until the caller's local frame is popped.
 */
static void *resolve(Resolver *r, jlong ptr, jlong elemSize, jlong *count) {
    JNIEnv *env = r->env;
    jobject buf;
    void *data;

    *count = 0;
    if (ptr == 0 || (*env)->ExceptionCheck(env)) return NULL;
    buf = (*env)->CallStaticObjectMethod(env, r->cls, r->direct, ptr);
    if (buf == NULL) return NULL;
    data = (*env)->GetDirectBufferAddress(env, buf);
    if (data == NULL) return NULL;
    *count = (*env)->GetDirectBufferCapacity(env, buf) / elemSize;
    return data;
}

/* How many of count elements fit in a destination of capacity elements from offset on. */
static jlong fit(jlong count, jlong offset, jlong capacity) {
    if (offset < 0 || offset >= capacity || count <= 0) return 0;
    return count < capacity - offset ? count : capacity - offset;
}

/*
 * Writes the model's vec3 stream src into dst at its vertex offset, through m: points get the
 * translation, directions are renormalised instead.
 */
static void transform3(Resolver *r, jlong dstPtr, jlong srcPtr, const Model *md, const float *m, int point) {
    jlong dstCount, srcCount, n, i;
    float *dst = resolve(r, dstPtr, 3 * sizeof(float), &dstCount);
    const float *src = resolve(r, srcPtr, 3 * sizeof(float), &srcCount);

    n = fit(md->versCount, md->versOffset, dstCount);
    if (n == 0) return;
    dst += 3 * (jlong) md->versOffset;
    for (i = 0; i < n; i++) {
        float *o = dst + 3 * i;
        const float *v;
        float x, y, z;

        if (i >= srcCount) {
            o[0] = o[1] = o[2] = 0;
            continue;
        }
        v = src + 3 * i;
        x = m[0] * v[0] + m[4] * v[1] + m[8] * v[2];
        y = m[1] * v[0] + m[5] * v[1] + m[9] * v[2];
        z = m[2] * v[0] + m[6] * v[1] + m[10] * v[2];
        if (point) {
            x += m[12];
            y += m[13];
            z += m[14];
        } else {
            float len = sqrtf(x * x + y * y + z * z);
            if (len > 0) {
                x /= len;
                y /= len;
                z /= len;
            }
        }
        o[0] = x;
        o[1] = y;
        o[2] = z;
    }
}

static void copyUVs(Resolver *r, jlong dstPtr, const Model *md) {
    jlong dstCount, srcCount, n, i;
    float *dst = resolve(r, dstPtr, 2 * sizeof(float), &dstCount);
    const float *src = resolve(r, md->uvs, 2 * sizeof(float), &srcCount);

    n = fit(md->versCount, md->versOffset, dstCount);
    if (n == 0) return;
    dst += 2 * (jlong) md->versOffset;
    if (srcCount > 0) memcpy(dst, src, (size_t) (n < srcCount ? n : srcCount) * 2 * sizeof(float));
    for (i = srcCount; i < n; i++) dst[2 * i] = dst[2 * i + 1] = 0;
}

static void copyTriangles(Resolver *r, jlong dstPtr, const Model *md) {
    jlong dstCount, srcCount, n, i;
    jint *dst = resolve(r, dstPtr, sizeof(jint), &dstCount);
    const jint *src = resolve(r, md->tris, sizeof(jint), &srcCount);

    n = fit(3 * (jlong) md->trisCount, 3 * (jlong) md->trisOffset, dstCount);
    if (n == 0) return;
    dst += 3 * (jlong) md->trisOffset;
    for (i = 0; i < n; i++) dst[i] = i < srcCount ? src[i] + md->versOffset : 0;
}

static void buildModel(Resolver *r, const Batcher *b, const Model *md) {
    JNIEnv *env = r->env;
    jlong mtxCount;
    const float *m;

    if ((*env)->PushLocalFrame(env, 16) != 0) return;
    m = resolve(r, md->mtx, sizeof(float), &mtxCount);
    if (mtxCount >= 16) {
        transform3(r, b->vers, md->vers, md, m, 1);
        transform3(r, b->norms, md->norms, md, m, 0);
        transform3(r, b->tngs, md->tngs, md, m, 0);
        transform3(r, b->bngs, md->bngs, md, m, 0);
        copyUVs(r, b->uvs, md);
        copyTriangles(r, b->tris, md);
    }
    (*env)->PopLocalFrame(env, NULL);
}

JNIEXPORT jlong JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Batching_Native_NativeBatcher_nativeTryCreate(
        JNIEnv *env, jclass cls, jlong versPtr, jlong trisPtr, jlong normsPtr, jlong uvsPtr, jlong tgtPtr, jlong binormPtr) {
    Batcher *b = calloc(1, sizeof(Batcher));

    if (b == NULL) return 0;
    b->vers = versPtr;
    b->tris = trisPtr;
    b->norms = normsPtr;
    b->uvs = uvsPtr;
    b->tngs = tgtPtr;
    b->bngs = binormPtr;
    return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Batching_Native_NativeBatcher_nativeDeleteBuffer(
        JNIEnv *env, jclass cls, jlong ptr) {
    Batcher *b = batcher(ptr);

    if (b == NULL) return;
    free(b->models);
    free(b);
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Batching_Native_NativeBatcher_nativeUpdateModel(
        JNIEnv *env, jclass cls, jlong ptr, jint id, jlong versPtr, jlong trisPtr, jlong normsPtr, jlong uvsPtr,
        jlong tgtPtr, jlong binormPtr, jint versCount, jint trisCount, jlong mtxPtr, jint versOffset, jint trisOffset) {
    Batcher *b = batcher(ptr);
    Model *md;

    if (id < 0) return;
    if (id >= b->modelsCount) {
        Model *grown = realloc(b->models, ((size_t) id + 1) * sizeof(Model));
        if (grown == NULL) return;
        memset(grown + b->modelsCount, 0, ((size_t) id + 1 - b->modelsCount) * sizeof(Model));
        b->models = grown;
        b->modelsCount = id + 1;
    }
    md = &b->models[id];
    md->used = 1;
    md->vers = versPtr;
    md->tris = trisPtr;
    md->norms = normsPtr;
    md->uvs = uvsPtr;
    md->tngs = tgtPtr;
    md->bngs = binormPtr;
    md->mtx = mtxPtr;
    md->versCount = versCount;
    md->trisCount = trisCount;
    md->versOffset = versOffset;
    md->trisOffset = trisOffset;
}

/* Forgets every model, keeping room for maxModels records. */
JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Batching_Native_NativeBatcher_nativeClearModels(
        JNIEnv *env, jclass cls, jlong ptr, jint maxModels) {
    Batcher *b = batcher(ptr);

    free(b->models);
    b->models = maxModels > 0 ? calloc((size_t) maxModels, sizeof(Model)) : NULL;
    b->modelsCount = b->models != NULL ? maxModels : 0;
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Batching_Native_NativeBatcher_nativeBuild(
        JNIEnv *env, jclass cls, jlong ptr) {
    Batcher *b = batcher(ptr);
    Resolver r;
    jint i;

    if (!resolverInit(env, &r)) return;
    for (i = 0; i < b->modelsCount; i++)
        if (b->models[i].used) buildModel(&r, b, &b->models[i]);
}

JNIEXPORT void JNICALL
Java_com_evterio_hotelofslendrina_Engines_Engine_Batching_Native_NativeBatcher_nativeBuildModel(
        JNIEnv *env, jclass cls, jlong ptr, jint id) {
    Batcher *b = batcher(ptr);
    Resolver r;

    if (id < 0 || id >= b->modelsCount || !b->models[id].used) return;
    if (resolverInit(env, &r)) buildModel(&r, b, &b->models[id]);
}
