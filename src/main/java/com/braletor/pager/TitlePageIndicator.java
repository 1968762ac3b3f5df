/*
 * Builds one equal-width, clickable title per page of a ViewPager. The indicator registers itself
 * as the pager's page listener and forwards every callback to an optional outer listener. A
 * selection recolors the titles and draws a footer bar under the selected title after the children
 * are drawn. setViewPager needs the pager's adapter already set, and calling it again replaces the
 * titles.
 */
package com.braletor.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标题指示器：一行页面标题，选中页的标题以选中颜色显示，其下画一条底线；点击标题翻到该页
 */
public class TitlePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	/**
	 * Callers register here, because the pager's single listener slot is taken by this indicator.
	 */
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * A new color takes effect at the next onPageSelected, not on titles already colored.
	 */
	private int mSelectedColor = Color.BLACK;
	private final Paint mFooterPaint = new Paint();
	/**
	 * Index of the title that gets the footer bar.
	 */
	private int mCurrentPage;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mFooterPaint.setColor(Color.GRAY);
	}

	public void setSelectedColor(int color) {
		mSelectedColor = color;
	}

	public void setFooterColor(int color) {
		mFooterPaint.setColor(color);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		removeAllViews();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Final copy so each click listener keeps its own page index.
			final int page = i;
			TextView title = new TextView(getContext());
			title.setText(view.getAdapter().getPageTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setPadding(10, 15, 10, 15);
			title.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(page);
				}
			});
			// Zero width with weight 1 splits the row equally among the titles.
			addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Syncs colors and footer to the pager's current item, which also notifies the outer
		// listener.
		onPageSelected(view.getCurrentItem());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt returns null for an index with no child, for example before any titles exist,
		// so no bar is drawn.
		View selected = getChildAt(mCurrentPage);
		if (selected != null) {
			// A 4 px bar along the bottom edge, spanning the selected title's left to right.
			canvas.drawRect(selected.getLeft(), getHeight() - 4, selected.getRight(), getHeight(), mFooterPaint);
		}
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		// Every title is gray except the one at position.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? mSelectedColor : Color.GRAY);
		}
		// Redraws so dispatchDraw moves the footer bar.
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
