package jp.co.cyberagent.android.gpuimage.extension;

/** The adaptive threshold of GPUImageFastAdaptiveThresholdFilter at the middle blur size, 6 (10 pixels each way). */
public class GPUImageAdaptiveThresholdFilter extends GPUImageFastAdaptiveThresholdFilter {

    public GPUImageAdaptiveThresholdFilter() {
        super(6);
    }
}
