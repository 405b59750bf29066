// Stand-in for the GPUImage library's brightness filter (see GPUImageFilter): adds brightness (-1..1, 0 keeps
// the image) times 255 to each colour channel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        float add = brightness * 255;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = c & 0xff000000 | clamp((c >> 16 & 0xff) + add) << 16
                    | clamp((c >> 8 & 0xff) + add) << 8 | clamp((c & 0xff) + add);
        }
    }
}
