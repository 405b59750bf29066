package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/** The gray scan: the grayscale, lightened so that light gray paper (215 and up) turns white. */
public class GPUImageLightGrayscaleFilter extends GPUImageGrayscaleFilter {

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        super.filterPixels(pixels, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] & 0xff000000 | clamp((pixels[i] & 0xff) * 255f / 215) * 0x010101;
        }
    }
}
