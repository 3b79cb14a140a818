precision [highp] float;
uniform vec4 u_diffuseColor;
uniform vec2 u_weightPainterData;
varying vec3 v_normal;
void main() {
    float light = 0.5 + 0.5 * abs(v_normal.y);
    gl_FragColor = vec4(u_diffuseColor.rgb * light, u_diffuseColor.a);
}
