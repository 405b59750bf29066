// Stand-in for the GPUImage library's grayscale filter (see GPUImageFilter): sets each pixel to its luminance
// (0.2125 R + 0.7154 G + 0.0721 B).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int y = clamp(0.2125f * (c >> 16 & 0xff) + 0.7154f * (c >> 8 & 0xff) + 0.0721f * (c & 0xff));
            pixels[i] = c & 0xff000000 | y << 16 | y << 8 | y;
        }
    }
}
