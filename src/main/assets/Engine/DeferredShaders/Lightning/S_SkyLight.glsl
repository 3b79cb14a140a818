precision [highp] float;
uniform sampler2D u_In0;
uniform vec3 u_lightColor;
varying vec2 v_uv;
void main() {
    gl_FragColor = vec4(u_lightColor, 1.0);
}
