precision mediump float;
uniform sampler2D a_albedoTexture;
uniform sampler2D u_maskTexture;
uniform vec4 u_diffuseColor;
uniform vec4 u_maskRect;
uniform float u_enableMask;
uniform vec4 u_screenRect;
uniform float u_enableScreenMask;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(a_albedoTexture, v_texCoord) * u_diffuseColor;
    if (u_enableMask > 0.5) {
        vec2 p = (gl_FragCoord.xy - u_maskRect.xy) / max(u_maskRect.zw, vec2(1.0));
        color.a *= texture2D(u_maskTexture, p).a;
    }
    if (u_enableScreenMask > 0.5) {
        vec2 s = gl_FragCoord.xy - u_screenRect.xy;
        if (s.x < 0.0 || s.y < 0.0 || s.x > u_screenRect.z || s.y > u_screenRect.w) discard;
    }
    gl_FragColor = color;
}
