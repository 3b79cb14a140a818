attribute vec3 a_vertice;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
varying vec3 v_direction;
void main() {
    v_direction = a_vertice;
    vec4 position = u_PMatrix * vec4((u_VMatrix * vec4(a_vertice, 0.0)).xyz, 1.0);
    gl_Position = position.xyww;
}
