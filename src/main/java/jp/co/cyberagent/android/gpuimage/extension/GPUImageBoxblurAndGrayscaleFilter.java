package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Grayscale, then a box blur: each pixel becomes the mean grayscale of the square around it that reaches
 * 4 + blurSize pixels each way (a 9-pixel box at blurSize 0; cut off at the image's edges). The threshold
 * and document filters take this mean as the local background.
 */
public class GPUImageBoxblurAndGrayscaleFilter extends GPUImageGrayscaleFilter {
    private final int radius;

    public GPUImageBoxblurAndGrayscaleFilter(float blurSize) {
        radius = 4 + Math.round(blurSize);
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        int[] mean = localMean(pixels, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] & 0xff000000 | level(pixels[i] & 0xff, mean[i]) * 0x010101;
        }
    }

    /** The gray level that a pixel of grayscale y gets where its square's mean is mean: here the mean. */
    protected int level(int y, int mean) {
        return mean;
    }

    /** Turns pixels to grayscale and returns the mean grayscale of each pixel's square (0..255). */
    protected int[] localMean(int[] pixels, int width, int height) {
        super.filterPixels(pixels, width, height);
        // sum[y * (width + 1) + x]: the sum of the grayscale above row y and left of column x
        long[] sum = new long[(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            long row = 0;
            for (int x = 0; x < width; x++) {
                row += pixels[y * width + x] & 0xff;
                sum[(y + 1) * (width + 1) + x + 1] = sum[y * (width + 1) + x + 1] + row;
            }
        }
        int[] mean = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int top = Math.max(y - radius, 0), bottom = Math.min(y + radius + 1, height);
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - radius, 0), right = Math.min(x + radius + 1, width);
                long s = sum[bottom * (width + 1) + right] - sum[top * (width + 1) + right]
                        - sum[bottom * (width + 1) + left] + sum[top * (width + 1) + left];
                mean[y * width + x] = (int) (s / ((bottom - top) * (right - left)));
            }
        }
        return mean;
    }
}
