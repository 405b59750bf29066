package com.renreria.GraffitiText;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

/**
 * Keeps the main bitmaps that the doodle screen replaced (switchMainBit), which a save still
 * running may read, and frees them when the screen closes. The screen's undo and redo buttons
 * act on its paint view's strokes, so their two layouts need nothing from here.
 */
public class RedoUndoController {
	private final ArrayList<Bitmap> replaced = new ArrayList<Bitmap>();
	private Bitmap current;

	public RedoUndoController(Activity activity, View undoView, View redoView) {
	}

	public void switchMainBit(Bitmap mainBit, Bitmap newBit) {
		if (mainBit != null && mainBit != newBit) {
			replaced.add(mainBit);
		}
		current = newBit;
	}

	public void onDestroy() {
		for (Bitmap bitmap : replaced) {
			if (bitmap != current && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		replaced.clear();
	}
}
