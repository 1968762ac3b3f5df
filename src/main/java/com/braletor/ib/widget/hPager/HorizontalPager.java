/*
 * Lays out each child as a full-size page placed side by side and scrolls them horizontally under
 * the finger. When the finger lifts, a Scroller animates to the nearest page.
 * onInterceptTouchEvent decides when a horizontal drag takes over the gesture. onTouchEvent then
 * moves scrollX within the content, and on release snapToPage starts the animation, which
 * computeScroll advances frame by frame. Registered listeners get every scroll offset and the page
 * on which each scroll settles.
 */
package com.braletor.ib.widget.hPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向分页容器：子View各占一页，左右滑动后停在最近的一页
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScrollListener {
		void onScroll(int scrollX);

		void onViewScrollFinished(int currentPage);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final List<OnScrollListener> mListeners = new ArrayList<OnScrollListener>();
	private int mCurrentPage;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mListeners.add(listener);
	}

	public int getPageWidth() {
		return getMeasuredWidth();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces every child to exactly the pager's own measured size, so each page fills the
		// viewport.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans x from i*width to (i+1)*width; with width 480, child 2 covers
			// 960..1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Reapplies the current page's offset after each layout, so a size change keeps the same
		// page in view.
		scrollTo(mCurrentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch that lands while the snap animation is still running is taken at once, so
			// the user can catch the moving pages.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point counts, so mostly vertical moves stay
			// with the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap so the drag continues from the position shown now.
			mScroller.abortAnimation();
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// maxX is the left edge of the last page: 3 pages of width 480 give 960, and no
			// children gives 0.
			int maxX = Math.max(0, (getChildCount() - 1) * getPageWidth());
			// Moving the finger left makes mLastX minus x positive, so scrollX grows; the result
			// is clamped to 0..maxX.
			int x = Math.max(0, Math.min(maxX, getScrollX() + (int) (mLastX - ev.getX())));
			mLastX = ev.getX();
			scrollTo(x, 0);
			notifyScroll();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Rounds to the nearest page: scrollX 700 at width 480 gives 1.46, so page 1.
			// Math.max(1, ...) keeps the division defined before layout gives a width.
			snapToPage(Math.round((float) getScrollX() / Math.max(1, getPageWidth())));
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamps to a valid index; with no children, min gives -1 and max lifts it to 0.
		mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = mCurrentPage * getPageWidth() - getScrollX();
		// Duration in milliseconds equals the distance in pixels, so a 480 px snap takes 480 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// An already aligned page gets no animation frames in computeScroll, so the finish is
		// reported here instead.
		if (dx == 0) {
			mScroller.forceFinished(true);
			for (OnScrollListener l : mListeners) {
				l.onViewScrollFinished(mCurrentPage);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true on every frame with a new offset, including the last
		// one, where isFinished becomes true. Listeners are therefore told once per snap.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			notifyScroll();
			if (mScroller.isFinished()) {
				for (OnScrollListener l : mListeners) {
					l.onViewScrollFinished(mCurrentPage);
				}
			}
			postInvalidate();
		}
	}

	private void notifyScroll() {
		for (OnScrollListener l : mListeners) {
			l.onScroll(getScrollX());
		}
	}
}
