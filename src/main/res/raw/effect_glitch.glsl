#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES sTexture;
uniform float iGlobalTime;
uniform float sliderValue;

void main() {
    vec2 uv = textureCoordinate;
    float step100ms = floor(iGlobalTime / 100.0);
    float block = floor(uv.y * 16.0);
    float noise = fract(sin(block * 12.9898 + step100ms * 78.233) * 43758.5453);
    float offset = step(1.0 - sliderValue * 0.5, noise) * (noise - 0.5) * 0.2;
    gl_FragColor = texture2D(sTexture, vec2(fract(uv.x + offset), uv.y));
}
