/*
 * Bundles boolean flags, named for shader inputs such as vertex data, matrices, lighting, fog,
 * skeleton and a light buffer and for draw handling such as Z ordering and drawing in front,
 * together with an optional ChangeBlend callback. Nothing in this class reads the flags; they are
 * plain public fields for whatever consumes a ShaderRequests. An instance is built either through
 * one of the positional constructors or through the empty constructor followed by chained setters,
 * each of which returns the same object. clone copies every field through the seventeen-argument
 * constructor.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2;

public class ShaderRequests {

    public boolean ambientColor;
    public boolean vertexPositions;
    public boolean vertexIndices;
    public boolean vertexNormals;
    public boolean vertexTexCoords;
    public boolean projectionMatrix;
    public boolean modelMatrix;
    public boolean viewMatrix;
    public boolean fog;
    public boolean inverseViewMatrix;
    public boolean pixelLightning;
    public boolean verticeLightning;
    public boolean orderByZ;
    public boolean drawInFront;
    public boolean enableSkeleton;
    public boolean lightBuffer;
    /**
     * Null unless given; the empty constructor and the two constructors without a ChangeBlend
     * parameter leave it null.
     */
    public ChangeBlend changeBlend;

    /**
     * Every flag starts false and changeBlend null.
     */
    public ShaderRequests(){}

    /**
     * Argument order differs from field order: view, inverse view and model matrix come in that
     * order, then pixel and vertex lighting, orderByZ, drawInFront, skeleton, fog, the callback
     * and lightBuffer last; clone relies on exactly this order.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean pixelLightning, boolean verticeLightning, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog,ChangeBlend changeBlend,boolean lightBuffer) {
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;

        this.pixelLightning = pixelLightning;
        this.verticeLightning = verticeLightning;

        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
        this.changeBlend = changeBlend;
        this.lightBuffer = lightBuffer;
    }

    /**
     * Sets ambientColor, the vertex and matrix flags, orderByZ, drawInFront and enableSkeleton
     * from its arguments and fog to false; pixelLightning, verticeLightning, lightBuffer and
     * changeBlend keep false and null.
     */
    public ShaderRequests(boolean ambientColor,boolean vertexPositions,boolean vertexIndices,boolean vertexNormals,boolean vertexTexCoords,boolean projectionMatrix,boolean viewMatrix,boolean inverseViewMatrix,boolean modelMatrix,boolean lightning,boolean lightDirection,boolean lightColor,boolean lightDiameter,boolean lightIntensity,boolean lightShadowMap, boolean orderByZ,boolean drawInFront,boolean enableSkeleton){
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;

        this.fog = false;
    }

    /**
     * Sets the same fields as the eighteen-argument form, except that fog comes from the last
     * argument.
     */
    public ShaderRequests(boolean ambientColor,boolean vertexPositions,boolean vertexIndices,boolean vertexNormals,boolean vertexTexCoords,boolean projectionMatrix,boolean viewMatrix,boolean inverseViewMatrix,boolean modelMatrix,boolean lightning,boolean lightDirection,boolean lightColor,boolean lightDiameter,boolean lightIntensity,boolean lightShadowMap,boolean orderByZ,boolean drawInFront,boolean enableSkeleton, boolean fog){
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
    }

    /**
     * Sets fog, changeBlend and lightBuffer as well, but not pixelLightning or verticeLightning,
     * which stay false until set with their setters.
     */
    public ShaderRequests(boolean ambientColor, boolean vertexPositions, boolean vertexIndices, boolean vertexNormals, boolean vertexTexCoords, boolean projectionMatrix, boolean viewMatrix, boolean inverseViewMatrix, boolean modelMatrix, boolean lightning, boolean orderByZ, boolean drawInFront, boolean enableSkeleton, boolean fog,ChangeBlend changeBlend,boolean lightBuffer) {
        this.ambientColor = ambientColor;
        this.vertexPositions = vertexPositions;
        this.vertexIndices = vertexIndices;
        this.vertexNormals = vertexNormals;
        this.vertexTexCoords = vertexTexCoords;
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
        this.inverseViewMatrix = inverseViewMatrix;
        this.modelMatrix = modelMatrix;
        this.orderByZ = orderByZ;
        this.drawInFront = drawInFront;
        this.enableSkeleton = enableSkeleton;
        this.fog = fog;
        this.changeBlend = changeBlend;
        this.lightBuffer = lightBuffer;
    }

    /**
     * Example: new ShaderRequests().setVertexPositions(true).setModelMatrix(true) yields an object
     * with just those two flags true and changeBlend null.
     */
    public ShaderRequests setAmbientColor(boolean ambientColor) {
        this.ambientColor = ambientColor;
        return this;
    }

    public ShaderRequests setVertexPositions(boolean vertexPositions) {
        this.vertexPositions = vertexPositions;
        return this;
    }

    public ShaderRequests setVertexIndices(boolean vertexIndices) {
        this.vertexIndices = vertexIndices;
        return this;
    }

    public ShaderRequests setVertexNormals(boolean vertexNormals) {
        this.vertexNormals = vertexNormals;
        return this;
    }

    public ShaderRequests setVertexTexCoords(boolean vertexTexCoords) {
        this.vertexTexCoords = vertexTexCoords;
        return this;
    }

    public ShaderRequests setProjectionMatrix(boolean projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
        return this;
    }

    public ShaderRequests setViewMatrix(boolean viewMatrix) {
        this.viewMatrix = viewMatrix;
        return this;
    }

    public ShaderRequests setInverseViewMatrix(boolean inverseViewMatrix) {
        this.inverseViewMatrix = inverseViewMatrix;
        return this;
    }

    public ShaderRequests setModelMatrix(boolean modelMatrix) {
        this.modelMatrix = modelMatrix;
        return this;
    }

    public ShaderRequests setPixelLightning(boolean pixelLightning) {
        this.pixelLightning = pixelLightning;
        return this;
    }

    public ShaderRequests setVerticeLightning(boolean verticeLightning) {
        this.verticeLightning = verticeLightning;
        return this;
    }

    public ShaderRequests setOrderByZ(boolean orderByZ) {
        this.orderByZ = orderByZ;
        return this;
    }

    public ShaderRequests setDrawInFront(boolean drawInFront) {
        this.drawInFront = drawInFront;
        return this;
    }

    public ShaderRequests setEnableSkeleton(boolean enableSkeleton) {
        this.enableSkeleton = enableSkeleton;
        return this;
    }

    public ShaderRequests setFog(boolean fog) {
        this.fog = fog;
        return this;
    }

    /**
     * Passing null clears the callback; nothing in this class calls it.
     */
    public ShaderRequests setChangeBlend(ChangeBlend changeBlend) {
        this.changeBlend = changeBlend;
        return this;
    }

    public ShaderRequests setLightBuffer(boolean lightBuffer) {
        this.lightBuffer = lightBuffer;
        return this;
    }

    /**
     * The copy shares the ChangeBlend object with the original, and any new field has to be passed
     * here as well or copies lose it.
     */
    @Override
    public ShaderRequests clone(){
        return new ShaderRequests(ambientColor, vertexPositions, vertexIndices, vertexNormals, vertexTexCoords, projectionMatrix, viewMatrix, inverseViewMatrix, modelMatrix, pixelLightning, verticeLightning, orderByZ, drawInFront, enableSkeleton, fog,changeBlend,lightBuffer);
    }

}
