package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieData, which no registry serves: the slices' labels and
 * their data set; nothing is drawn, so how values are shown does nothing.
 */
public class PieData {
	private final List<String> xVals;
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Ignored in this stub, unlike MPAndroidChart, which hands the formatter to its data set.
	 */
	public void setValueFormatter(PercentFormatter formatter) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueTextColor(int color) {
	}

	public void setValueTypeface(Typeface tf) {
	}
}
