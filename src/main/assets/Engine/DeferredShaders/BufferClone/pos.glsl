precision [highp] float;
uniform sampler2D u_textureIn;
uniform sampler2D u_depthIn;
varying vec2 v_uv;
void main() {
    gl_FragColor = texture2D(u_textureIn, v_uv);
}
