precision mediump float;
uniform sampler2D sTexture;
varying vec2 vTexCoord;
void main() {
    vec4 c = texture2D(sTexture, vTexCoord);
    float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(g, g, g, c.a);
}
