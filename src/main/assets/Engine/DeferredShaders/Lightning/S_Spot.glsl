precision [highp] float;
uniform sampler2D u_In0;
uniform sampler2D u_In1;
uniform sampler2D u_In2;
uniform vec4 u_lightPosition[8];
uniform vec4 u_lightColor[8];
uniform float u_lightRadius[8];
uniform float u_lightsCount;
varying vec2 v_uv;

void main() {
    vec3 normal = texture2D(u_In1, v_uv).xyz * 2.0 - 1.0;
    vec3 position = texture2D(u_In2, v_uv).xyz;
    vec3 light = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        if (float(i) >= u_lightsCount) break;
        vec3 toLight = normalize(u_lightPosition[i].xyz - position);
        light += u_lightColor[i].rgb * u_lightColor[i].a * max(dot(normal, toLight), 0.0) * clamp(1.0 - distance(u_lightPosition[i].xyz, position) / max(u_lightRadius[i], 0.0001), 0.0, 1.0);
    }
    gl_FragColor = vec4(light, 1.0);
}
