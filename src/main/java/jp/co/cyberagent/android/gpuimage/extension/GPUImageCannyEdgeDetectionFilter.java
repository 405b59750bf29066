package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Canny edges: the grayscale is smoothed (a 5-pixel Gaussian), its Sobel gradient thinned to the ridges
 * along the gradient, and a ridge kept where its strength reaches 0.4 (of 255), or 0.1 if it joins one that
 * does. Edges are white on black.
 */
public class GPUImageCannyEdgeDetectionFilter extends GPUImageGrayscaleFilter {
    private static final float LOWER = 0.1f * 255, UPPER = 0.4f * 255;

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        super.filterPixels(pixels, width, height);
        int n = pixels.length;
        float[] g = new float[n];
        for (int i = 0; i < n; i++) {
            g[i] = pixels[i] & 0xff;
        }
        g = smooth(smooth(g, width, height, 1, width), height, width, width, 1);

        float[] strength = new float[n];
        int[] direction = new int[n];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                float gx = g[i - width + 1] + 2 * g[i + 1] + g[i + width + 1]
                        - g[i - width - 1] - 2 * g[i - 1] - g[i + width - 1];
                float gy = g[i + width - 1] + 2 * g[i + width] + g[i + width + 1]
                        - g[i - width - 1] - 2 * g[i - width] - g[i - width + 1];
                strength[i] = (float) Math.hypot(gx, gy);
                // 0: across the row, 1: down to the right, 2: down the column, 3: down to the left
                direction[i] = (int) Math.round(Math.atan2(gy, gx) / (Math.PI / 4)) & 3;
            }
        }

        int[] offsets = {1, width + 1, width, width - 1};
        byte[] edge = new byte[n]; // 1: weak, 2: kept
        int[] stack = new int[n];
        int top = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x, o = offsets[direction[i]];
                float s = strength[i];
                if (s >= LOWER && s >= strength[i - o] && s >= strength[i + o]) {
                    edge[i] = (byte) (s >= UPPER ? 2 : 1);
                    if (s >= UPPER) {
                        stack[top++] = i;
                    }
                }
            }
        }
        while (top > 0) {
            int i = stack[--top];
            for (int j : new int[]{i - width - 1, i - width, i - width + 1, i - 1, i + 1, i + width - 1,
                    i + width, i + width + 1}) {
                if (edge[j] == 1) {
                    edge[j] = 2;
                    stack[top++] = j;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            pixels[i] = pixels[i] & 0xff000000 | (edge[i] == 2 ? 0xffffff : 0);
        }
    }

    /** The 1 4 6 4 1 blur along lines of the given length and step (lineStep apart), the ends repeated. */
    private static float[] smooth(float[] in, int length, int lines, int step, int lineStep) {
        float[] out = new float[in.length];
        for (int l = 0; l < lines; l++) {
            for (int k = 0; k < length; k++) {
                float sum = 0;
                for (int d = -2; d <= 2; d++) {
                    int j = Math.min(Math.max(k + d, 0), length - 1);
                    sum += (d == 0 ? 6 : Math.abs(d) == 1 ? 4 : 1) * in[l * lineStep + j * step];
                }
                out[l * lineStep + k * step] = sum / 16;
            }
        }
        return out;
    }
}
