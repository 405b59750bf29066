// Stand-in for the xinlan image-editor library (not served): told when a BrushDrawingView starts and stops a
// stroke, and when a stroke is added (drawn or redone) or removed (undone).
package com.xinlan.imageeditlibrary.editimage.utils;

import com.xinlan.imageeditlibrary.editimage.view.BrushDrawingView;

public interface BrushViewChangeListener {
    void onViewAdd(BrushDrawingView brushDrawingView);

    void onViewRemoved(BrushDrawingView brushDrawingView);

    void onStartDrawing();

    void onStopDrawing();
}
