/*
 * Pairs a label with a bitmap; PhotoEffect fills one per effect preview.
 */
package com.bradano.crackglasseffect;

import android.graphics.Bitmap;

public class GridItem {
	public String text;
	public Bitmap gbr;
}
