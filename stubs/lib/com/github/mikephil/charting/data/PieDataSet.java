package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet, which no registry serves: the slices' values; nothing is drawn, so the look settings do nothing.
 */
public class PieDataSet {
	private final List<Entry> yVals;

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public void setSliceSpace(float space) {
	}

	public void setColors(List<Integer> colors) {
	}
}
