precision [highp] float;
uniform sampler2D u_textureIn;
uniform vec4 u_lightColor;
varying vec3 v_direction;
void main() {
    vec3 d = normalize(v_direction);
    vec2 uv = vec2(atan(d.z, d.x) / 6.2831853 + 0.5, asin(clamp(d.y, -1.0, 1.0)) / 3.1415926 + 0.5);
#ifdef hasAlbedo
    gl_FragColor = texture2D(u_textureIn, uv);
#else
    gl_FragColor = vec4(0.5, 0.7, 1.0, 1.0);
#endif
}
