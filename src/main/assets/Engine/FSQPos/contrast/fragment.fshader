precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform float u_strength;
varying vec2 v_texCoord;
void main() {
    vec4 c = texture2D(albedoTexture, v_texCoord);
    gl_FragColor = vec4((c.rgb - 0.5) * u_strength + 0.5, c.a);
}
