/*
 * Makes one child per adapter item and lays the children end to end from x = 0, so scrollX slides
 * the row under the view. fillItems runs from setAdapter and from the data set observer, and is
 * the only place children are made; onMeasure and onLayout then size and place them and clamp the
 * scroll. The two touch handlers share mDownX, mLastX and mDragging. A gesture stays with the
 * children until it passes the touch slop, after which this view scrolls it, and a release without
 * a drag becomes an item click.
 */
package com.bradano.crackglasseffect;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's views side by side in one row, which is scrolled sideways by dragging. A tap
 * on an item calls the item click listener; item views with click listeners of their own keep
 * their clicks. The items are shown anew whenever the adapter changes or is replaced.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private float mDownX, mLastX;
	/**
	 * Set once the finger is farther than the slop from mDownX. From then on intercepts return
	 * true and the release no longer counts as a tap.
	 */
	private boolean mDragging;
	private final int mTouchSlop;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(mObserver);
		scrollTo(0, 0);
		fillItems();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillItems() {
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			// No view is offered for reuse, so each rebuild gets every item view anew from the
			// adapter.
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each item take its natural width.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// The row may have shrunk since the last layout, so the old scroll is pulled back into
		// range.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	/**
	 * Keeps the row between its first item at the left edge and its last at the right edge.
	 */
	private int clampScroll(int x) {
		// Example: a row ending at 300 in a 200-wide view gives max 100, so 150 becomes 100. A row
		// narrower than the view gives a negative max, which is clamped to 0.
		int max = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() - getWidth();
		return Math.max(0, Math.min(x, max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = e.getX();
			mDragging = false;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(e.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// ACTION_DOWN always passes onInterceptTouchEvent first, which starts the gesture.
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(e.getX() - mDownX) > mTouchSlop) mDragging = true;
			// After an intercept, mLastX still holds the down point, so the first step covers the
			// whole distance moved. A finger moved 20 px left raises scrollX by 20.
			if (mDragging) scrollTo(clampScroll(getScrollX() + (int) (mLastX - e.getX())), 0);
			mLastX = e.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Adding scrollX puts the touch in the children's layout coordinates.
			if (!mDragging) performTap(e.getX() + getScrollX());
			break;
		}
		return true;
	}

	private void performTap(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				performItemClick(child, i, mAdapter.getItemId(i));
			}
		}
	}
}
