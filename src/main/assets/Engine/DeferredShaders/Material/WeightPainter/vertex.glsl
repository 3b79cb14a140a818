attribute vec3 a_vertice;
attribute vec3 a_normal;
attribute vec2 a_uv;
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
varying vec2 v_uv;
varying vec3 v_normal;
varying vec3 v_position;
void main() {
    vec4 world = u_MMatrix * vec4(a_vertice, 1.0);
    v_position = world.xyz;
    v_normal = normalize((u_MMatrix * vec4(a_normal, 0.0)).xyz);
    v_uv = a_uv;
    gl_Position = u_PMatrix * u_VMatrix * world;
}
