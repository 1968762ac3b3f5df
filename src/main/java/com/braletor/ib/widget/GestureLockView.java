/*
 * Nine-point gesture grid that records the points a finger passes and reports them as a digit
 * string. Touch events fill mSelected, onDraw paints from it, and lifting the finger turns it into
 * the pattern, clears it and hands the pattern to the listener. The points are laid out 3×3 in a
 * square that fits the smaller side of the view, numbered 0–8 row by row.
 */
package com.braletor.ib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：手指划过的点(0-8)按顺序连成手势，抬起时交给监听器
 */
public class GestureLockView extends View {

	public interface OnCompleteListener {
		void onComplete(String pattern);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Point indexes in the order they were touched, with no repeats; onTouchEvent writes it and
	 * onDraw reads it.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private OnCompleteListener mListener;

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(8);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	private float cellSize() {
		// With a 900×1200 view the cell is 300, so point 4 is centred at (450, 450).
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return (index % 3 + 0.5f) * cellSize();
	}

	private float centerY(int index) {
		return (index / 3 + 0.5f) * cellSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Falls through so the point under the first touch is picked up at once.
			mSelected.clear();
			// fall through
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < 9; i++) {
				float dx = event.getX() - centerX(i);
				float dy = event.getY() - centerY(i);
				// Squared distance under cell²/9 means within a third of a cell of the centre.
				// That is twice the drawn dot radius: 100 px when the cell is 300.
				if (!mSelected.contains(i) && dx * dx + dy * dy < cellSize() * cellSize() / 9) {
					mSelected.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Each index is one digit, so the points 0, 4, 8 become "048".
			StringBuilder pattern = new StringBuilder();
			for (int i : mSelected) {
				pattern.append(i);
			}
			// Cleared before the callback, so the listener can react without the old points still
			// being drawn.
			mSelected.clear();
			// A touch that crosses no point reports nothing.
			if (mListener != null && pattern.length() > 0) {
				mListener.onComplete(pattern.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps the move and up events coming after the down event.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 9; i++) {
			mPaint.setColor(mSelected.contains(i) ? Color.BLUE : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), cellSize() / 6, mPaint);
		}
		mPaint.setColor(Color.BLUE);
		// Lines join each selected point to the one before it, in touch order.
		for (int i = 1; i < mSelected.size(); i++) {
			int a = mSelected.get(i - 1);
			int b = mSelected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mPaint);
		}
	}
}
