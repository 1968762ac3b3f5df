package com.braletor.ib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 只有图片的按钮：占位图只是色块，在图上写出按钮的字（返回、搜索）。
 * 字取自描述（contentDescription），以资源设图时取与图同名的字符串
 */
public class WordImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		int word = getResources().getIdentifier(getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
		if (word != 0) {
			setContentDescription(getResources().getString(word));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getDrawable() != null && getContentDescription() != null) {
			float baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, mPaint);
		}
	}
}
