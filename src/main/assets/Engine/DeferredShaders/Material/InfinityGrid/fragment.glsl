precision [highp] float;
uniform vec4 u_diffuseColor;
uniform vec2 u_options;
varying vec3 v_position;
void main() {
    vec2 cell = abs(fract(v_position.xz / max(u_options.x, 0.0001) - 0.5) - 0.5);
    float line = step(min(cell.x, cell.y), u_options.y);
    gl_FragColor = vec4(u_diffuseColor.rgb, u_diffuseColor.a * line);
}
