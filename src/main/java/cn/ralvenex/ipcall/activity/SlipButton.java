/*
 * Custom on/off switch view. mChecked is its only state: onDraw paints from it, setCheck changes
 * it and redraws, and a finished touch flips it through setCheck before telling the registered
 * listener. Changes made through setCheck from code do not reach the listener.
 */
package cn.ralvenex.ipcall.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob (right when on). A tap flips it and
 * tells the listener; a disabled switch ignores touches and is drawn paler.
 */
public class SlipButton extends View {

	boolean mChecked = false;
	OnChangedListener mListener;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF mRect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheck(boolean check) {
		mChecked = check;
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 56 by 28 dp, scaled to pixels by density (112 by 56 px at density
		// 2). resolveSize lets an exact or smaller size from the parent win.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int track = mChecked ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0x9e, 0x9e, 0x9e);
		int knob = Color.WHITE;
		if (!isEnabled()) {
			track = mChecked ? Color.rgb(0xb7, 0xdf, 0xb9) : Color.rgb(0xdd, 0xdd, 0xdd);
			knob = Color.rgb(0xf0, 0xf0, 0xf0);
		}
		mPaint.setColor(track);
		mRect.set(0, 0, w, h);
		// Corner radii of half the height make both ends of the track fully round.
		canvas.drawRoundRect(mRect, h / 2f, h / 2f, mPaint);
		mPaint.setColor(knob);
		// The knob sits 3 px inside the track. With h = 56 it has radius 25, and its centre is 28
		// from the left when off or w - 28 when on.
		float r = h / 2f - 3;
		float cx = mChecked ? w - h / 2f : h / 2f;
		canvas.drawCircle(cx, h / 2f, r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets a disabled switch pass the gesture on to its parents.
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCheck(!mChecked);
			if (mListener != null) {
				mListener.OnChanged(mChecked);
			}
		}
		// Consuming every event, including the down, is what makes the view receive the later up;
		// each up flips the switch.
		return true;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
