precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec2 u_options;
varying vec2 v_texCoord;
void main() {
    vec4 c = texture2D(albedoTexture, v_texCoord);
    float bright = max(dot(c.rgb, vec3(0.299, 0.587, 0.114)) - u_options.x, 0.0);
    gl_FragColor = vec4(c.rgb * bright * u_options.y, 1.0);
}
