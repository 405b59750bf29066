package jp.co.cyberagent.android.gpuimage.extension;

/**
 * Colour document: each colour channel is divided by the local background, the mean grayscale of the pixel's
 * square (see GPUImageBoxblurAndGrayscaleFilter), so that the paper turns white and shadows go while the ink
 * keeps its colour.
 */
public class GPUImageFastDocumentFilter extends GPUImageBoxblurAndGrayscaleFilter {

    public GPUImageFastDocumentFilter(float blurSize) {
        super(blurSize);
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        int[] colours = pixels.clone();
        int[] mean = localMean(pixels, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = colours[i], m = Math.max(mean[i], 1);
            pixels[i] = c & 0xff000000 | channel(c >> 16 & 0xff, m) << 16 | channel(c >> 8 & 0xff, m) << 8
                    | channel(c & 0xff, m);
        }
    }

    /** A channel's value c (0..255) where the background is mean. */
    protected int channel(int c, int mean) {
        return clamp(c * 255f / mean);
    }
}
