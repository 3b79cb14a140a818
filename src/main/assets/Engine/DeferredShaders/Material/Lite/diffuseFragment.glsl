precision [highp] float;
uniform sampler2D albedo;
uniform vec4 diffuse;
uniform vec2 u_albedoTilling;
uniform vec2 u_albedoOffset;
uniform float u_alphaCutout;
varying vec2 v_uv;
varying vec3 v_normal;
varying vec3 v_position;
void main() {
#ifdef useWorldUV
    vec2 uv = v_position.xz;
#else
    vec2 uv = v_uv;
#endif
    vec4 color = texture2D(albedo, uv * u_albedoTilling + u_albedoOffset) * diffuse;
#ifdef disableAlpha
    color.a = 1.0;
#else
    if (color.a < u_alphaCutout) discard;
#endif
    gl_FragColor = color;
}
