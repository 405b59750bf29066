// Stand-in for the xinlan image-editor library's copy of ImageViewTouchBase (not served): it exists so that
// ImageViewTouchBase.DisplayType names the served it.sephiroth imagezoom enum, which ImageViewTouch takes.
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

public abstract class ImageViewTouchBase extends it.sephiroth.android.library.imagezoom.ImageViewTouchBase {
    private ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
