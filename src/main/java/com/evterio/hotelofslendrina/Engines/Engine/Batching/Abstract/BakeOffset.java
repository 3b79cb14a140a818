/*
 * Records where one baked renderer's data sits inside the combined buffers built by
 * VertexBatching: a start index per attribute, plus an element count taken from the source
 * buffer's capacity. VertexBatching fills it in its first pass, before the combined buffers are
 * allocated. In the second pass it reads firstVertice and firstNormal back as absolute write
 * positions. The getters and setters expose the package-private fields outside the package.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Batching.Abstract;

public class BakeOffset {
    int firstVertice;
    int firstNormal;
    int firstTriangle;
    int firstUv;
    int firstTangent;
    int firstBiTangent;
    /**
     * Counts are buffer capacities in floats (ints for triangles), not vertex counts, so 4
     * vertices give verticesCount 12. VertexBatching stores -1 when the source buffer is null, and
     * the matching first field then keeps its earlier value.
     */
    int verticesCount;
    int normalsCount;
    int trianglesCount;
    int uvsCount;
    int tangentsCount;
    int biTangentsCount;

    public int getFirstVertice() {
        return firstVertice;
    }

    public void setFirstVertice(int firstVertice) {
        this.firstVertice = firstVertice;
    }

    public int getFirstNormal() {
        return firstNormal;
    }

    public void setFirstNormal(int firstNormal) {
        this.firstNormal = firstNormal;
    }

    public int getFirstTriangle() {
        return firstTriangle;
    }

    public void setFirstTriangle(int firstTriangle) {
        this.firstTriangle = firstTriangle;
    }

    public int getFirstUv() {
        return firstUv;
    }

    public void setFirstUv(int firstUv) {
        this.firstUv = firstUv;
    }

    public int getFirstTangent() {
        return firstTangent;
    }

    public void setFirstTangent(int firstTangent) {
        this.firstTangent = firstTangent;
    }

    public int getFirstBiTangent() {
        return firstBiTangent;
    }

    public void setFirstBiTangent(int firstBiTangent) {
        this.firstBiTangent = firstBiTangent;
    }

    public int getVerticesCount() {
        return verticesCount;
    }

    public void setVerticesCount(int verticesCount) {
        this.verticesCount = verticesCount;
    }

    public int getNormalsCount() {
        return normalsCount;
    }

    public void setNormalsCount(int normalsCount) {
        this.normalsCount = normalsCount;
    }

    public int getTrianglesCount() {
        return trianglesCount;
    }

    public void setTrianglesCount(int trianglesCount) {
        this.trianglesCount = trianglesCount;
    }

    public int getUvsCount() {
        return uvsCount;
    }

    public void setUvsCount(int uvsCount) {
        this.uvsCount = uvsCount;
    }

    public int getTangentsCount() {
        return tangentsCount;
    }

    public void setTangentsCount(int tangentsCount) {
        this.tangentsCount = tangentsCount;
    }

    public int getBiTangentsCount() {
        return biTangentsCount;
    }

    public void setBiTangentsCount(int biTangentsCount) {
        this.biTangentsCount = biTangentsCount;
    }
}
