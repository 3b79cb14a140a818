precision [highp] float;
uniform sampler2D u_noise;
uniform vec3 u_lightDirection;
varying vec3 v_direction;
void main() {
    vec3 d = normalize(v_direction);
    vec3 sky = mix(vec3(0.75, 0.85, 1.0), vec3(0.2, 0.45, 0.9), clamp(d.y, 0.0, 1.0));
    float sun = pow(max(dot(d, normalize(-u_lightDirection)), 0.0), 256.0);
#ifdef enableClouds
    sky = mix(sky, vec3(1.0), texture2D(u_noise, d.xz / max(d.y, 0.1) * 0.1).r * clamp(d.y, 0.0, 1.0) * 0.5);
#endif
    gl_FragColor = vec4(sky + vec3(sun), 1.0);
}
