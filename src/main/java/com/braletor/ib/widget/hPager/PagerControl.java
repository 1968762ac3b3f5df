/*
 * Draws a light bar split evenly by page count, with a dark segment one page wide starting at
 * mPosition. Callers either select a page or pass a pixel offset directly, for example to follow a
 * scroll.
 */
package com.braletor.ib.widget.hPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页指示条：按页数等分，高亮当前所在位置
 */
public class PagerControl extends View {
	private final Paint mPaint = new Paint();
	private int mNumPages = 1;
	private int mCurrentPage;
	private int mPosition;

	public PagerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumPages(int numPages) {
		// Keeps at least one page so the width division in drawing never divides by zero.
		mNumPages = Math.max(1, numPages);
		invalidate();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		// Multiplies before dividing: width 300, 3 pages, page 2 gives position 200.
		setPosition(currentPage * getWidth() / mNumPages);
	}

	/** 高亮段的起点位置(像素) */
	public void setPosition(int position) {
		mPosition = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.DKGRAY);
		// The segment width is getWidth()/mNumPages, which matches the step used by
		// setCurrentPage.
		canvas.drawRect(mPosition, 0, mPosition + getWidth() / mNumPages, getHeight(), mPaint);
	}
}
