precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec3 u_options;
varying vec2 v_texCoord;
void main() {
    vec4 c = texture2D(albedoTexture, v_texCoord);
    float d = distance(v_texCoord, vec2(0.5));
    float v = smoothstep(u_options.y, u_options.z, d) * u_options.x;
    gl_FragColor = vec4(c.rgb * (1.0 - v), c.a);
}
