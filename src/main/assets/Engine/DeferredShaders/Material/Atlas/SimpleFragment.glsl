precision [highp] float;
uniform sampler2D albedo;
uniform sampler2D lightMap;
uniform vec4 diffuse;
uniform float minimalLight;
uniform float u_alphaCutout;
varying vec2 v_uv;
void main() {
    vec4 color = diffuse;
#ifdef hasAlbedo
    color *= texture2D(albedo, v_uv);
#endif
#ifdef enableAlphaCutout
    if (color.a < u_alphaCutout) discard;
#endif
#ifdef hasLight
    color.rgb *= max(texture2D(lightMap, v_uv).rgb, vec3(minimalLight));
#endif
    gl_FragColor = color;
}
