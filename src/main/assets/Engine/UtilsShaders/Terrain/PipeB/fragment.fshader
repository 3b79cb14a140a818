in vec3 v_tangent;
uniform sampler2D layer1Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform sampler2D nm1R;
uniform sampler2D nm1G;
uniform sampler2D nm1B;
uniform vec3 layer1Sizes;
uniform sampler2D layer2Map;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform sampler2D nm2R;
uniform sampler2D nm2G;
uniform sampler2D nm2B;
uniform vec3 layer2Sizes;
uniform float map2Present;

// A normal map's tangent-space offset; the empty texture (alpha 0) gives none.
vec2 bump(sampler2D nm, float size) {
    vec4 t = texture(nm, layerUV(size));
    return (t.xy * 2.0 - 1.0) * t.a;
}

// The three layers' normal map offsets, blended by the layer map's weights.
vec2 layerBump(sampler2D map, sampler2D r, sampler2D g, sampler2D b, vec3 sizes) {
    vec3 w = layerWeights(map);
    return bump(r, sizes.x) * w.r + bump(g, sizes.y) * w.g + bump(b, sizes.z) * w.b;
}

void main() {
    vec3 color = layerColor(layer1Map, albedo1R, albedo1G, albedo1B, layer1Sizes);
    vec2 offset = layerBump(layer1Map, nm1R, nm1G, nm1B, layer1Sizes);
    if (map2Present > 0.5) {
        color += layerColor(layer2Map, albedo2R, albedo2G, albedo2B, layer2Sizes);
        offset += layerBump(layer2Map, nm2R, nm2G, nm2B, layer2Sizes);
    }
    vec3 n = normalize(v_normal);
    vec3 t = normalize(v_tangent);
    vec3 b = cross(t, n);
    writeGBuffer(color, n + t * offset.x + b * offset.y);
}
