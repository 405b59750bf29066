// Stand-in for the GPUImage library's contrast filter (see GPUImageFilter): scales each colour channel's
// distance from mid-grey by contrast (1 keeps the image, above 1 raises contrast).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = c & 0xff000000 | clamp(((c >> 16 & 0xff) - 127.5f) * contrast + 127.5f) << 16
                    | clamp(((c >> 8 & 0xff) - 127.5f) * contrast + 127.5f) << 8
                    | clamp(((c & 0xff) - 127.5f) * contrast + 127.5f);
        }
    }
}
