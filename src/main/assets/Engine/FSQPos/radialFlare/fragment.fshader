precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform float u_radius;
varying vec2 v_texCoord;
void main() {
    float d = distance(v_texCoord, vec2(0.5)) / 0.7071;
    float glow = 1.0 - smoothstep(0.0, max(u_radius, 0.0001), d);
    gl_FragColor = vec4(diffuseColor.rgb, diffuseColor.a * glow);
}
