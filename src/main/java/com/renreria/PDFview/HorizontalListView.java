/*
 * Lays the adapter's views out in one row and shifts them sideways by an offset as the finger
 * drags. A data change or a new adapter sets a flag. The next onMeasure then drops every child and
 * asks the adapter for fresh views, and onLayout sums their widths and places them through
 * scrollItems, which also serves each drag. Touches go only to a GestureDetector, never to the
 * children.
 */
package com.renreria.PDFview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items side by side, scrolled sideways with a finger. A tap on an item
 * goes to the OnItemClickListener; while the view is disabled touches do nothing. All items are
 * made (the lists here are short), and again whenever the adapter's data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true so that the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * The number of pixels the row is scrolled past its left padding, kept between 0 and
	 * mTotalWidth minus the visible width.
	 */
	private int mOffset = 0;
	private int mTotalWidth = 0;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollItems((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// The child index is the adapter position, because onMeasure adds one
						// child for each item, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at its first item.
		mOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				// Each view is made afresh with no convertView, so nothing is recycled.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
			}
			mDataChanged = false;
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width in the layout params is used as it is; any other width lets the child
			// take the width it needs.
			int childWidth = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, vertical, params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact height wins; otherwise the height is the tallest child plus the vertical
		// padding, within the parent's limit.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight + vertical, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mTotalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			mTotalWidth += getChildAt(i).getMeasuredWidth();
		}
		// A zero step re-clamps the offset to the new total width and places every child.
		scrollItems(0);
	}

	/** Moves the row by dx pixels, kept between its first and its last item. */
	private void scrollItems(int dx) {
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		// With 1000 pixels of items and 400 visible, the offset stays between 0 and 600; when the
		// items are narrower than the view, the upper bound is negative and the offset becomes 0.
		mOffset = Math.max(0, Math.min(mOffset + dx, mTotalWidth - visible));
		int x = getPaddingLeft() - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mAdapter == null) {
			// Returning true keeps touches from both the children and the parents, even while the
			// view is disabled.
			return true;
		}
		mGesture.onTouchEvent(ev);
		return true;
	}
}
