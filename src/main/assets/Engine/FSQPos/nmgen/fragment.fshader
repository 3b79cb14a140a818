precision mediump float;
uniform sampler2D albedoTexture;
uniform vec4 diffuseColor;
uniform vec2 dimensions;
uniform float bias;
uniform float invertR;
uniform float invertG;
varying vec2 v_texCoord;
void main() {
    vec2 px = 1.0 / max(dimensions, vec2(1.0));
    float l = dot(texture2D(albedoTexture, v_texCoord - vec2(px.x, 0.0)).rgb, vec3(0.333));
    float r = dot(texture2D(albedoTexture, v_texCoord + vec2(px.x, 0.0)).rgb, vec3(0.333));
    float d = dot(texture2D(albedoTexture, v_texCoord - vec2(0.0, px.y)).rgb, vec3(0.333));
    float u = dot(texture2D(albedoTexture, v_texCoord + vec2(0.0, px.y)).rgb, vec3(0.333));
    vec3 n = normalize(vec3((r - l) * invertR * bias / 10.0, (u - d) * invertG * bias / 10.0, 1.0));
    gl_FragColor = vec4(n * 0.5 + 0.5, 1.0);
}
