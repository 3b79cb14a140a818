uniform sampler2D layer1Map;
uniform sampler2D albedo1R;
uniform sampler2D albedo1G;
uniform sampler2D albedo1B;
uniform vec3 layer1Sizes;
uniform sampler2D layer2Map;
uniform sampler2D albedo2R;
uniform sampler2D albedo2G;
uniform sampler2D albedo2B;
uniform vec3 layer2Sizes;
uniform sampler2D layer3Map;
uniform sampler2D albedo3R;
uniform sampler2D albedo3G;
uniform sampler2D albedo3B;
uniform vec3 layer3Sizes;
uniform sampler2D layer4Map;
uniform sampler2D albedo4R;
uniform sampler2D albedo4G;
uniform sampler2D albedo4B;
uniform vec3 layer4Sizes;
uniform float map2Present;
uniform float map3Present;
uniform float map4Present;

void main() {
    vec3 color = layerColor(layer1Map, albedo1R, albedo1G, albedo1B, layer1Sizes);
    if (map2Present > 0.5) color += layerColor(layer2Map, albedo2R, albedo2G, albedo2B, layer2Sizes);
    if (map3Present > 0.5) color += layerColor(layer3Map, albedo3R, albedo3G, albedo3B, layer3Sizes);
    if (map4Present > 0.5) color += layerColor(layer4Map, albedo4R, albedo4G, albedo4B, layer4Sizes);
    writeGBuffer(color, v_normal);
}
