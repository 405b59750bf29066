// Stand-in for the xinlan image-editor library's copy of ImageViewTouch (not served): the served
// it.sephiroth imagezoom ImageViewTouch does the work (setImageBitmap, setDisplayType, setScaleEnabled, and
// getImageViewMatrix for the bitmap-to-view matrix).
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
