package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's PercentFormatter, which no registry serves: the format the app asks for; nothing is drawn.
 */
public class PercentFormatter {
}
