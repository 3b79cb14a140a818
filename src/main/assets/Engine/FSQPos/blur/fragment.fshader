precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform float u_strength;
varying vec2 v_texCoord;
void main() {
    vec2 s = vec2(u_strength * 0.002);
    vec4 c = texture2D(albedoTexture, v_texCoord) * 0.4;
    c += texture2D(albedoTexture, v_texCoord + vec2(s.x, 0.0)) * 0.15;
    c += texture2D(albedoTexture, v_texCoord - vec2(s.x, 0.0)) * 0.15;
    c += texture2D(albedoTexture, v_texCoord + vec2(0.0, s.y)) * 0.15;
    c += texture2D(albedoTexture, v_texCoord - vec2(0.0, s.y)) * 0.15;
    gl_FragColor = c;
}
