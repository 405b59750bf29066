package jp.co.cyberagent.android.gpuimage.extension;

/**
 * The black and white scan: the adaptive threshold of GPUImageFastAdaptiveThresholdFilter, with a soft step
 * (black 16 levels below the threshold) that keeps the edges of the letters smooth.
 */
public class blackAndWhiteFilter extends GPUImageFastAdaptiveThresholdFilter {

    public blackAndWhiteFilter(float blurSize) {
        super(blurSize);
    }

    @Override
    protected int level(int y, int mean) {
        return clamp(255 - (mean - 13 - y) * 16f);
    }
}
