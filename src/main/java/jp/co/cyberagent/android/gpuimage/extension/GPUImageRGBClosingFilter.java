package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Closing of each colour channel (dilation, then erosion) over the square that reaches radius pixels each
 * way: dark details smaller than the square, such as the letters on a page, fill in with the colour around
 * them, while the page's outline stays where it is.
 */
public class GPUImageRGBClosingFilter extends GPUImageFilter {
    private final int radius;

    public GPUImageRGBClosingFilter(int radius) {
        this.radius = radius;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        extreme(pixels, width, height, true);
        extreme(pixels, width, height, false);
    }

    /** Sets each channel to its largest (or smallest) value in the square: along the rows, then the columns. */
    private void extreme(int[] pixels, int width, int height, boolean largest) {
        for (int pass = 0; pass < 2; pass++) {
            int[] in = pixels.clone();
            int lines = pass == 0 ? height : width, length = pass == 0 ? width : height;
            int lineStep = pass == 0 ? width : 1, step = pass == 0 ? 1 : width;
            for (int l = 0; l < lines; l++) {
                for (int k = 0; k < length; k++) {
                    int out = in[l * lineStep + k * step] & 0xff000000;
                    for (int shift = 0; shift <= 16; shift += 8) {
                        int v = largest ? 0 : 255;
                        for (int j = Math.max(k - radius, 0); j <= Math.min(k + radius, length - 1); j++) {
                            int c = in[l * lineStep + j * step] >> shift & 0xff;
                            v = largest ? Math.max(v, c) : Math.min(v, c);
                        }
                        out |= v << shift;
                    }
                    pixels[l * lineStep + k * step] = out;
                }
            }
        }
    }
}
