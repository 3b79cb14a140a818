#version 300 es
precision [highp] float;
in vec2 v_uv;
in vec3 v_terrainPosition;
in vec3 v_position;
in vec3 v_normal;
layout(location = 0) out vec4 gAlbedo;
layout(location = 1) out vec4 gNormal;
layout(location = 2) out vec4 gPosition;

// Blend weights of a layer map's three layers at this point.
vec3 layerWeights(sampler2D map) {
    return texture(map, v_uv).rgb;
}

// Texture coordinates of a layer that repeats every size units of the terrain.
vec2 layerUV(float size) {
    return v_terrainPosition.xz / max(size, 0.0001);
}

// The albedo of the three layers of one layer map, blended by its weights.
vec3 layerColor(sampler2D map, sampler2D r, sampler2D g, sampler2D b, vec3 sizes) {
    vec3 w = layerWeights(map);
    return texture(r, layerUV(sizes.x)).rgb * w.r
            + texture(g, layerUV(sizes.y)).rgb * w.g
            + texture(b, layerUV(sizes.z)).rgb * w.b;
}

// Albedo, view-space normal (0..1) and view-space position into the G-buffer.
void writeGBuffer(vec3 albedo, vec3 normal) {
    gAlbedo = vec4(albedo, 1.0);
    gNormal = vec4(normalize(normal) * 0.5 + 0.5, 1.0);
    gPosition = vec4(v_position, 1.0);
}

[INSERT_CODE]
