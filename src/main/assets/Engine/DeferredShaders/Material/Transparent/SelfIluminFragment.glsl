precision [highp] float;
uniform sampler2D albedo;
uniform vec4 diffuse;
uniform vec2 u_albedoTilling;
uniform vec2 u_albedoOffset;
uniform float u_alphaCutout;
varying vec2 v_uv;
void main() {
    vec4 color = diffuse;
#ifdef hasAlbedo
    color *= texture2D(albedo, v_uv * u_albedoTilling + u_albedoOffset);
#endif
#ifdef enableAlphaCutout
    if (color.a < u_alphaCutout) discard;
#endif
    gl_FragColor = color;
}
