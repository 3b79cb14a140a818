precision mediump float;
uniform sampler2D a_albedoTexture;
uniform vec4 u_diffuseColor;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(a_albedoTexture, v_texCoord) * u_diffuseColor;
}
