package com.bradano.crackglasseffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers. Every method that returns a Bitmap returns a new one and leaves its input
 * untouched, so callers may recycle the result while still using the input.
 */
public class BitmapEncoder {

	public static Bitmap getAssetBitmap(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(ret).drawBitmap(bm, null, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return ret;
	}

	private static Bitmap applyColorMatrix(Bitmap bm, float[] matrix) {
		Bitmap ret = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
		new Canvas(ret).drawBitmap(bm, 0, 0, paint);
		return ret;
	}

	/**
	 * Each channel is multiplied by contrast, then brightness (0 to 255) is added.
	 */
	public static Bitmap changeContrastBrightness(Bitmap bm, float contrast, float brightness) {
		return applyColorMatrix(bm, new float[] {
				contrast, 0, 0, 0, brightness,
				0, contrast, 0, 0, brightness,
				0, 0, contrast, 0, brightness,
				0, 0, 0, 1, 0 });
	}

	public static Bitmap greyscaleBitmap(Bitmap bm) {
		return createSepiaToningEffect(bm, 0, 0, 0, 0);
	}

	/**
	 * Spreads each channel away from the middle grey (128) by ((100 + value) / 100) squared.
	 */
	public static Bitmap doContrast(Bitmap bm, int value) {
		float c = (float) Math.pow((100 + value) / 100.0, 2);
		float t = 128 * (1 - c);
		return applyColorMatrix(bm, new float[] {
				c, 0, 0, 0, t,
				0, c, 0, 0, t,
				0, 0, c, 0, t,
				0, 0, 0, 1, 0 });
	}

	/**
	 * The grey of each pixel, with depth times red, green and blue added to its channels.
	 */
	public static Bitmap createSepiaToningEffect(Bitmap bm, int depth, double red, double green,
			double blue) {
		float r = 0.3f, g = 0.59f, b = 0.11f;
		return applyColorMatrix(bm, new float[] {
				r, g, b, 0, (float) (depth * red),
				r, g, b, 0, (float) (depth * green),
				r, g, b, 0, (float) (depth * blue),
				0, 0, 0, 1, 0 });
	}

	public static Bitmap polaroidBitmap(Bitmap bm) {
		return applyColorMatrix(bm, new float[] {
				1.438f, -0.062f, -0.062f, 0, -8,
				-0.122f, 1.378f, -0.122f, 0, 13,
				-0.016f, -0.016f, 1.483f, 0, -5,
				0, 0, 0, 1, 0 });
	}

	/**
	 * Raises one channel by percent: type 1 red, 2 green, 3 blue.
	 */
	public static Bitmap boost(Bitmap bm, int type, float percent) {
		float[] matrix = new float[] {
				1, 0, 0, 0, 0,
				0, 1, 0, 0, 0,
				0, 0, 1, 0, 0,
				0, 0, 0, 1, 0 };
		matrix[(type - 1) * 6] = 1 + percent;
		return applyColorMatrix(bm, matrix);
	}

	/**
	 * A box blur of the given radius, worked on the picture shrunk by scale and grown back.
	 */
	public static Bitmap blurFast(Bitmap bm, int scale, int radius) {
		int w = Math.max(1, bm.getWidth() / scale);
		int h = Math.max(1, bm.getHeight() / scale);
		Bitmap small = getResizedBitmap(bm, w, h);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		boxBlur(pix, w, h, radius, 1, w);
		boxBlur(pix, h, w, radius, w, 1);
		small.setPixels(pix, 0, w, 0, 0, w, h);
		if (scale == 1) return small;
		Bitmap ret = getResizedBitmap(small, bm.getWidth(), bm.getHeight());
		small.recycle();
		return ret;
	}

	/**
	 * Averages each of the lines (len pixels, step apart, the lines lineStep apart) over radius
	 * pixels on either side.
	 */
	private static void boxBlur(int[] pix, int len, int lines, int radius, int step, int lineStep) {
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int start = l * lineStep;
			for (int i = 0; i < len; i++) line[i] = pix[start + i * step];
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int j = Math.max(0, i - radius); j <= Math.min(len - 1, i + radius); j++, n++) {
					a += line[j] >>> 24;
					r += (line[j] >> 16) & 0xff;
					g += (line[j] >> 8) & 0xff;
					b += line[j] & 0xff;
				}
				pix[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}

	/**
	 * Copies the picture behind uri into file; false when it can't be read or written.
	 */
	public static boolean saveImageUri(Context context, Uri uri, File file) {
		try (InputStream is = context.getContentResolver().openInputStream(uri);
				FileOutputStream fo = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0; ) fo.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
