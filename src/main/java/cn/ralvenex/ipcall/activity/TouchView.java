package cn.ralvenex.ipcall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture view for SDK 5 and later: two fingers zoom, one finger drags a zoomed picture. At the
 * fitted size a horizontal fling asks MettleShowActivity for the next picture (right to left) or
 * the previous one (left to right), and a tap asks it to open the picture's link.
 */
public class TouchView extends ImageView {

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/** Fewer pixels between two fingers than this is too close to measure a pinch. */
	static final float MIN_SPACING = 10f;
	static final float MIN_FLING_DISTANCE = 60f;

	Matrix mMatrix = new Matrix();
	Matrix mSaved = new Matrix();
	PointF mStart = new PointF();
	PointF mMid = new PointF();
	float mOldDist = 1f;
	/** Zoom relative to the fitted size; 1 is fitted. */
	float mZoom = 1f;
	float mSavedZoom = 1f;
	int mMode = NONE;
	GestureDetector mGesture;

	public TouchView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				getContext().sendBroadcast(new Intent("click_to_posturl"));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || mZoom > 1f) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) < MIN_FLING_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
					return false;
				}
				String action = dx < 0 ? "next_picture_index" : "last_picture_index";
				getContext().sendBroadcast(new Intent(action));
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Centres the picture at the largest size that fits the view. */
	void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		mZoom = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGesture.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mSaved.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			if (mOldDist > MIN_SPACING) {
				mSaved.set(mMatrix);
				mSavedZoom = mZoom;
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mMode = NONE;
			// Zoomed out below the fitted size snaps back to it.
			if (mZoom < 1f) {
				fit();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG && mZoom > 1f) {
				mMatrix.set(mSaved);
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
				setImageMatrix(mMatrix);
			} else if (mMode == ZOOM && event.getPointerCount() > 1) {
				float dist = spacing(event);
				if (dist > MIN_SPACING) {
					float scale = dist / mOldDist;
					mMatrix.set(mSaved);
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
					mZoom = mSavedZoom * scale;
					setImageMatrix(mMatrix);
				}
			}
			break;
		}
		return true;
	}

	static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
