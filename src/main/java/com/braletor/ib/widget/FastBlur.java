/*
 * Blurs a bitmap with a box average run in two passes, first along rows and then along columns.
 * The same blur routine does both passes by walking the flat pixel array with different strides.
 * The result is a new mutable copy, and the input bitmap is not changed.
 */
package com.braletor.ib.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊：每个像素取其半径内像素的平均值，先横向、再纵向各做一遍，返回模糊后的新图片
 */
public class FastBlur {

	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = blur(pix, h, w, 1, w, radius);// 横向
		pix = blur(pix, w, h, w, 1, radius);// 纵向
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 沿一个方向模糊：lines条线，每条len个像素，线内相邻像素相隔step，相邻两条线的起点相隔next；边缘外取边缘像素 */
	private static int[] blur(int[] in, int lines, int len, int step, int next, int radius) {
		int[] out = new int[in.length];
		// Window width. With radius 2, d is 5 and each output averages five samples.
		int d = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = i - radius; k <= i + radius; k++) {
					// The index is clamped into the line, so near an edge the edge pixel is
					// counted several times. With radius 1 at i=0 the samples are in[0], in[0],
					// in[1].
					int p = in[line * next + Math.min(len - 1, Math.max(0, k)) * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				// Each channel is averaged on its own with integer division, so the fractions are
				// dropped.
				out[line * next + i * step] = (a / d) << 24 | (r / d) << 16 | (g / d) << 8 | b / d;
			}
		}
		return out;
	}
}
