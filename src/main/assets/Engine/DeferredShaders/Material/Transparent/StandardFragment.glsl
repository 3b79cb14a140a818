precision [highp] float;
uniform sampler2D albedo;
uniform vec4 diffuse;
uniform vec2 u_albedoTilling;
uniform vec2 u_albedoOffset;
uniform float u_alphaCutout;
uniform vec3 u_ambientColor;
uniform vec4 u_lightPosition[MaxLights];
uniform vec4 u_lightColor[MaxLights];
uniform float u_lightsCount;
uniform float u_exposure;
uniform float u_gamma;
uniform float u_enableToneMap;
varying vec2 v_uv;
varying vec3 v_normal;
varying vec3 v_position;
void main() {
    vec4 color = diffuse;
#ifdef hasAlbedo
    color *= texture2D(albedo, v_uv * u_albedoTilling + u_albedoOffset);
#endif
#ifdef enableAlphaCutout
    if (color.a < u_alphaCutout) discard;
#endif
    vec3 normal = normalize(v_normal);
    vec3 light = u_ambientColor;
    for (int i = 0; i < MaxLights; i++) {
        if (float(i) >= u_lightsCount) break;
        // w 0: a direction (sun), w 1: a position.
        vec3 toLight = u_lightPosition[i].w > 0.5 ? normalize(u_lightPosition[i].xyz - v_position) : normalize(u_lightPosition[i].xyz);
        light += u_lightColor[i].rgb * u_lightColor[i].a * max(dot(normal, toLight), 0.0);
    }
    vec3 result = color.rgb * light;
    if (u_enableToneMap > 0.5) {
        result = vec3(1.0) - exp(-result * u_exposure);
        result = pow(result, vec3(1.0 / max(u_gamma, 0.0001)));
    }
    gl_FragColor = vec4(result, color.a);
}
