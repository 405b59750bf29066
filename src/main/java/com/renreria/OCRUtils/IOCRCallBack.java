package com.renreria.OCRUtils;

/**
 * Told by OCRAsyncTask and OCR_Batch_AsyncTask, on the main thread, whether recognition succeeded.
 */
public interface IOCRCallBack {
    void getOCRCallBackResult(boolean sucess);
}
