// Stand-in for the GPUImage library's sharpen filter (see GPUImageFilter): each colour channel becomes
// (1 + 4s) times itself less s times each of its four neighbours (s = sharpness, 0 keeps the image; the
// border repeats the edge pixels).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        int[] in = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int[] around = {in[y * width + Math.max(x - 1, 0)], in[y * width + Math.min(x + 1, width - 1)],
                        in[Math.max(y - 1, 0) * width + x], in[Math.min(y + 1, height - 1) * width + x]};
                int out = in[i] & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    float sum = 0;
                    for (int n : around) {
                        sum += n >> shift & 0xff;
                    }
                    out |= clamp((in[i] >> shift & 0xff) * (1 + 4 * sharpness) - sharpness * sum) << shift;
                }
                pixels[i] = out;
            }
        }
    }
}
