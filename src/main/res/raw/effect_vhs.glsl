#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES sTexture;
uniform float iGlobalTime;
uniform float sliderValue;

void main() {
    vec2 uv = textureCoordinate;
    float time = iGlobalTime / 1000.0;
    float jitter = (fract(sin(floor(uv.y * 120.0) + time * 13.0) * 43758.5453) - 0.5) * 0.01 * sliderValue;
    float shift = 0.008 * sliderValue;
    float r = texture2D(sTexture, vec2(uv.x + jitter + shift, uv.y)).r;
    float g = texture2D(sTexture, vec2(uv.x + jitter, uv.y)).g;
    float b = texture2D(sTexture, vec2(uv.x + jitter - shift, uv.y)).b;
    float scanline = 0.9 + 0.1 * sin(uv.y * 800.0);
    gl_FragColor = vec4(vec3(r, g, b) * scanline, 1.0);
}
