/*
 * Keeps the crop box in picture pixels and one matrix from picture to view. Drawing maps the box
 * forward through the matrix and touches are mapped back through its inverse, so the box logic
 * never sees screen pixels. setImage sets the picture, ratio and starting box, and it must come
 * before the first sizing because onSizeChanged reads the picture's size to build the matrix. At
 * ACTION_DOWN, onTouchEvent chooses moving, resizing or neither, and each ACTION_MOVE then changes
 * the box accordingly.
 */
package com.bradano.crackglasseffect.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the whole picture with the crop box over it, at first the largest box of the ratio that
 * fits, centred. Dragging inside the box moves it; dragging near a corner resizes it around the
 * opposite corner. The box keeps its ratio and stays inside the picture.
 */
public class CropImageView extends View {
	private static final float CORNER_DP = 24;
	private static final float MIN_SIZE = 20;
	private Bitmap bitmap;
	private float aspect;
	// The box in picture pixels.
	private RectF box;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint();
	private boolean moving, resizing;
	private float lastX, lastY, anchorX, anchorY, signX, signY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.YELLOW);
	}

	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		this.bitmap = bitmap;
		aspect = (float) aspectX / aspectY;
		// Example: a 400x300 picture at ratio 1 gives w = 300, so the box runs from 50,0 to
		// 350,300.
		float w = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspect);
		float h = w / aspect;
		box = new RectF((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
				(bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
		invalidate();
	}

	public Rect getCropRect() {
		Rect r = new Rect();
		box.round(r);
		return r;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, null);
		RectF r = new RectF();
		matrix.mapRect(r, box);
		canvas.drawRect(r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float[] p = { e.getX(), e.getY() };
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapPoints(p);
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Dividing the screen tolerance by the matrix scale gives picture pixels. For example,
			// 24 dp at density 2 on a picture shown at half size is 96 picture pixels.
			float tol = CORNER_DP * getResources().getDisplayMetrics().density / matrix.mapRadius(1);
			boolean nearLeft = Math.abs(p[0] - box.left) < tol, nearRight = Math.abs(p[0] - box.right) < tol;
			boolean nearTop = Math.abs(p[1] - box.top) < tol, nearBottom = Math.abs(p[1] - box.bottom) < tol;
			// A corner needs nearness to both a vertical and a horizontal edge, and it may be
			// grabbed just outside the box.
			resizing = (nearLeft || nearRight) && (nearTop || nearBottom);
			moving = !resizing && box.contains(p[0], p[1]);
			// The corner held is the one nearest the touch; the opposite one stays where it is.
			signX = Math.abs(p[0] - box.right) < Math.abs(p[0] - box.left) ? 1 : -1;
			signY = Math.abs(p[1] - box.bottom) < Math.abs(p[1] - box.top) ? 1 : -1;
			anchorX = signX > 0 ? box.left : box.right;
			anchorY = signY > 0 ? box.top : box.bottom;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && moving) {
			// Clamped so the box stays inside the picture: a right edge at 350 on a 400-wide
			// picture lets the box move at most 50 to the right.
			float dx = Math.max(-box.left, Math.min(p[0] - lastX, bitmap.getWidth() - box.right));
			float dy = Math.max(-box.top, Math.min(p[1] - lastY, bitmap.getHeight() - box.bottom));
			box.offset(dx, dy);
			invalidate();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && resizing) {
			float maxW = signX > 0 ? bitmap.getWidth() - anchorX : anchorX;
			float maxH = signY > 0 ? bitmap.getHeight() - anchorY : anchorY;
			// Width follows whichever side the finger has pulled farther; past the anchor it turns
			// negative and MIN_SIZE takes over. Example: with the anchor at 50,0, ratio 1 and the
			// finger at 200,100, w is 150 and the box becomes 50,0 to 200,150.
			float w = Math.max((p[0] - anchorX) * signX, (p[1] - anchorY) * signY * aspect);
			w = Math.min(Math.max(w, MIN_SIZE), Math.min(maxW, maxH * aspect));
			float h = w / aspect;
			box.set(Math.min(anchorX, anchorX + signX * w), Math.min(anchorY, anchorY + signY * h),
					Math.max(anchorX, anchorX + signX * w), Math.max(anchorY, anchorY + signY * h));
			invalidate();
		}
		// Updated on every event, ACTION_DOWN included, so the first move is measured from the
		// touch point.
		lastX = p[0];
		lastY = p[1];
		return true;
	}
}
