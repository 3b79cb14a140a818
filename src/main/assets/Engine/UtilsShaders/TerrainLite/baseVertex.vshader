#version 300 es
in vec3 a_vertice;
in float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform highp sampler2D heightMap;
uniform float maxHeight;
out vec2 v_uv;
out vec3 v_terrainPosition;

// Height at a point of the chunk (0..1 on X and Z), on the texel grid the chunk collider reads.
float heightAt(vec2 uv) {
    vec2 size = vec2(textureSize(heightMap, 0));
    return texture(heightMap, (uv * (size - 1.0) + 0.5) / size).r * maxHeight;
}

[INSERT_CODE]
