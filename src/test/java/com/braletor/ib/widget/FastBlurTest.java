package com.braletor.ib.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastBlurTest {

	@Test
	public void aPointIsSpreadEvenlyOverItsRadiusInANewBitmap() {
		Bitmap sharp = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		sharp.eraseColor(Color.BLACK);
		sharp.setPixel(2, 2, Color.WHITE);
		Bitmap blurred = FastBlur.fastblur(null, sharp, 1);

		// 28 is 255/9 rounded down: the white point is shared evenly over the 3x3 square of radius
		// 1, so corner (1,3) gets as much and (0,2), two away, none.
		assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(2, 2));
		assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(1, 3));
		assertEquals(Color.BLACK, blurred.getPixel(0, 2));
		// The source keeps its white pixel, so the blur is written to a new bitmap.
		assertEquals(Color.WHITE, sharp.getPixel(2, 2));
	}
}
