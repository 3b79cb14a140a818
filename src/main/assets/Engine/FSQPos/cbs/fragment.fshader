precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform float u_con;
uniform float u_bri;
uniform float u_sat;
varying vec2 v_texCoord;
void main() {
    vec4 c = texture2D(albedoTexture, v_texCoord);
    vec3 rgb = (c.rgb - 0.5) * u_con + 0.5 + u_bri;
    float gray = dot(rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(vec3(gray), rgb, u_sat), c.a);
}
