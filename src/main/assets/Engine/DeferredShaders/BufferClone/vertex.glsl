attribute vec3 a_vertice;
attribute vec2 a_uv;
varying vec2 v_uv;
void main() {
    v_uv = a_uv;
    gl_Position = vec4(a_vertice, 1.0);
}
