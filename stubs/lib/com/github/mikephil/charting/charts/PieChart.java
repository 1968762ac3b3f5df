package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/**
 * Stand-in for MPAndroidChart's PieChart, which no registry serves: a plain view that keeps
 * the data and centre text it is given; it draws nothing, so its look settings do nothing.
 */
public class PieChart extends View {
	private final Legend legend = new Legend();
	private PieData data;
	private String centerText;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This is empty here, unlike MPAndroidChart, where it shows slices as percentages.
	 */
	public void setUsePercentValues(boolean enabled) {
	}

	public void setHoleColorTransparent(boolean enabled) {
	}

	public void setHoleRadius(float percent) {
	}

	public void setDrawCenterText(boolean enabled) {
	}

	public void setCenterText(String text) {
		centerText = text;
	}

	public String getCenterText() {
		return centerText;
	}

	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setDescription(String desc) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(PieData data) {
		this.data = data;
	}

	public PieData getData() {
		return data;
	}

	/** no highlights are drawn */
	public void highlightValues(Object[] highs) {
	}
}
