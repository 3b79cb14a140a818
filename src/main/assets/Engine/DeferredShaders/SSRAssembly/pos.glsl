precision [highp] float;
uniform sampler2D u_scene;
uniform sampler2D u_ssr;
varying vec2 v_uv;
void main() {
    vec4 reflection = texture2D(u_ssr, v_uv);
    gl_FragColor = vec4(mix(texture2D(u_scene, v_uv).rgb, reflection.rgb, reflection.a), 1.0);
}
