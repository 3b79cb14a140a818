attribute vec4 vPosition;
attribute vec2 a_texCoord;
uniform mat4 uMMatrix;
uniform vec2 flip;
varying vec2 v_texCoord;
void main() {
    v_texCoord = vec2(flip.x > 0.5 ? 1.0 - a_texCoord.x : a_texCoord.x, flip.y > 0.5 ? 1.0 - a_texCoord.y : a_texCoord.y);
    gl_Position = uMMatrix * vPosition;
}
