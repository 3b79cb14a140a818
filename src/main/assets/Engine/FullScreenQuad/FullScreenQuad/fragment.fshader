precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec2 overrideAlpha;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord) * diffuseColor;
    if (overrideAlpha.x > 0.5) color.a = overrideAlpha.y;
    gl_FragColor = color;
}
