#version 300 es
precision [highp] float;
in vec2 v_uv;
in vec3 v_terrainPosition;
out vec4 fragColor;

// Texture coordinates of a layer that repeats every size units of the terrain.
vec2 layerUV(float size) {
    return v_terrainPosition.xz / max(size, 0.0001);
}

// The albedo of the three layers of one layer map, blended by its weights.
vec3 layerColor(sampler2D map, sampler2D r, sampler2D g, sampler2D b, vec3 sizes) {
    vec3 w = texture(map, v_uv).rgb;
    return texture(r, layerUV(sizes.x)).rgb * w.r
            + texture(g, layerUV(sizes.y)).rgb * w.g
            + texture(b, layerUV(sizes.z)).rgb * w.b;
}

[INSERT_CODE]
