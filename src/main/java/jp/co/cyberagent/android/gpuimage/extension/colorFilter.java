package jp.co.cyberagent.android.gpuimage.extension;

/**
 * The colour scan: the white paper of GPUImageFastDocumentFilter, with the ink's distance from white made
 * half as large again, so that writing and colours stand out.
 */
public class colorFilter extends GPUImageFastDocumentFilter {

    public colorFilter(float blurSize) {
        super(blurSize);
    }

    @Override
    protected int channel(int c, int mean) {
        return clamp(255 - (255 - super.channel(c, mean)) * 1.5f);
    }
}
