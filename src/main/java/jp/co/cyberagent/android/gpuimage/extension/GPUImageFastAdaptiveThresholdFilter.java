package jp.co.cyberagent.android.gpuimage.extension;

/**
 * Adaptive threshold: a pixel turns black where its grayscale lies more than 5% below the mean of its square
 * (see GPUImageBoxblurAndGrayscaleFilter), else white, so that ink stays black on a page lit unevenly.
 */
public class GPUImageFastAdaptiveThresholdFilter extends GPUImageBoxblurAndGrayscaleFilter {

    public GPUImageFastAdaptiveThresholdFilter(float blurSize) {
        super(blurSize);
    }

    @Override
    protected int level(int y, int mean) {
        return y < mean - 13 ? 0 : 255;
    }
}
