precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec2 u_size;
uniform float u_intensity;
varying vec2 v_texCoord;
void main() {
    vec2 offset = u_intensity / max(u_size, vec2(1.0));
    float r = texture2D(albedoTexture, v_texCoord + offset).r;
    vec4 c = texture2D(albedoTexture, v_texCoord);
    float b = texture2D(albedoTexture, v_texCoord - offset).b;
    gl_FragColor = vec4(r, c.g, b, c.a);
}
