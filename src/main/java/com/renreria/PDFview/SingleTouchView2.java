package com.renreria.PDFview;

import android.content.Context;
import android.util.AttributeSet;

import com.renreria.views.SingleTouchView1;

/**
 * A page placed on the collage sheet: a SingleTouchView1 that knows its page's path and its slot
 * (setPosition, 1 to 6). Only the editable slot shows its frame and controls; a finger on a slot
 * that is not editable sends 1004 with the slot, and the top left control sends 1002 with the
 * slot, which takes the page off the sheet.
 */
public class SingleTouchView2 extends SingleTouchView1 {
	private String image_path;
	private boolean editable = true;
	private int position;

	public SingleTouchView2(Context context) {
		super(context);
	}

	public SingleTouchView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected boolean showControls() {
		return editable;
	}

	@Override
	protected void onPicked() {
		if (!editable) {
			send(1004, position);
		}
	}

	@Override
	protected void onControl() {
		send(1002, position);
	}

	@Override
	protected String controlLabel() {
		return "\u00D7";
	}
}
