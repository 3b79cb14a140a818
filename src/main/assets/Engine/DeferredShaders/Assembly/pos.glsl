precision [highp] float;
uniform sampler2D u_In0;
uniform sampler2D u_light;
uniform sampler2D u_ssao;
uniform vec3 u_ambientColor;
uniform float u_exposure;
uniform float u_gamma;
varying vec2 v_uv;
void main() {
    vec4 albedo = texture2D(u_In0, v_uv);
    vec3 color = albedo.rgb * (u_ambientColor + texture2D(u_light, v_uv).rgb) * texture2D(u_ssao, v_uv).r;
#ifdef enableTonemap
    color = vec3(1.0) - exp(-color * u_exposure);
    color = pow(color, vec3(1.0 / max(u_gamma, 0.0001)));
#endif
    gl_FragColor = vec4(color, albedo.a);
}
