#version 300 es
in vec3 a_vertice;
in float a_verticeFactor;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_ChunkMatrix;
uniform highp sampler2D heightMap;
uniform float maxHeight;
uniform float u_verticeOffset;
out vec2 v_uv;
out vec3 v_terrainPosition;
out vec3 v_position;
out vec3 v_normal;

// Height at a point of the chunk (0..1 on X and Z), on the texel grid the chunk collider reads.
float heightAt(vec2 uv) {
    vec2 size = vec2(textureSize(heightMap, 0));
    return texture(heightMap, (uv * (size - 1.0) + 0.5) / size).r * maxHeight;
}

// Lifts the plane vertex by the height map and fills the outputs; position and normal in view space.
void placeVertex() {
    vec2 uv = a_vertice.xz;
    vec4 local = vec4(a_vertice.x, heightAt(uv) * a_verticeFactor, a_vertice.z, 1.0);
    mat4 model = u_MMatrix * u_ChunkMatrix;
    mat4 modelView = u_VMatrix * model;
    float o = u_verticeOffset;
    vec3 dx = vec3(2.0 * o, heightAt(uv + vec2(o, 0.0)) - heightAt(uv - vec2(o, 0.0)), 0.0);
    vec3 dz = vec3(0.0, heightAt(uv + vec2(0.0, o)) - heightAt(uv - vec2(0.0, o)), 2.0 * o);
    v_uv = uv;
    v_terrainPosition = (u_ChunkMatrix * local).xyz;
    v_position = (modelView * local).xyz;
    v_normal = normalize(cross(mat3(modelView) * dz, mat3(modelView) * dx));
    gl_Position = u_PMatrix * vec4(v_position, 1.0);
}

[INSERT_CODE]
