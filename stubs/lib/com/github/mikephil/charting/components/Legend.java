package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend, which no registry serves: nothing is drawn, so its settings do nothing.
 */
public class Legend {
	public enum LegendPosition {
		RIGHT_OF_CHART_CENTER
	}

	/**
	 * Ignored in this stub, unlike MPAndroidChart, which keeps the position for drawing the
	 * legend.
	 */
	public void setPosition(LegendPosition position) {
	}

	public void setXEntrySpace(float space) {
	}

	public void setYEntrySpace(float space) {
	}

	public void setTextSize(float size) {
	}
}
