precision [highp] float;
uniform sampler2D u_depthIn;
uniform sampler2D u_noise;
uniform float u_ssaoStrength;
uniform float u_ssaoRadius;
uniform vec2 u_screenResolution;
varying vec2 v_uv;
void main() {
    float depth = texture2D(u_depthIn, v_uv).r;
    vec2 px = u_ssaoRadius / max(u_screenResolution, vec2(1.0));
    float around = 0.0;
    around += step(texture2D(u_depthIn, v_uv + vec2(px.x, 0.0)).r, depth);
    around += step(texture2D(u_depthIn, v_uv - vec2(px.x, 0.0)).r, depth);
    around += step(texture2D(u_depthIn, v_uv + vec2(0.0, px.y)).r, depth);
    around += step(texture2D(u_depthIn, v_uv - vec2(0.0, px.y)).r, depth);
    float occlusion = 1.0 - u_ssaoStrength * around / 4.0;
    gl_FragColor = vec4(vec3(occlusion), 1.0);
}
