/*
 * Renders named colour effects on a bitmap and builds labelled preview items for them.
 * getPhotoEffect matches the effect name case-insensitively. It first applies
 * BitmapEncoder.changeContrastBrightness with the value scaled down by 100, then runs the effect's
 * own BitmapEncoder filter on that result. getListEffectItem calls it once per listed effect to
 * fill GridItem objects.
 */
package com.bradano.crackglasseffect;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoEffect {

    /**
     * The string values, not the field names, are what get matched; the three WARM values contain
     * a space, so passing "WARM_RED" would not match WARM_RED.
     */
    public static final String NORMAL = "NORMAL";
    public static final String GREYSCALE = "GREYSCALE";
    public static final String CONTRAS = "CONTRAS";
    public static final String SEPIA_RED = "SEPIA_RED";
    public static final String SEPIA_BLUE = "SEPIA_BLUE";
    public static final String SEPIA_YELLOW = "SEPIA_YELLOW";
    public static final String SWAP = "SWAP";
    public static final String POLAROID = "POLAROID";
    public static final String WARM_RED = "WARM RED";
    public static final String WARM_GREEN = "WARM GREEN";
    public static final String WARM_BLUE = "WARM BLUE";

    /**
     * effectName must not be null, since equalsIgnoreCase is called on it. value is divided by 100
     * as a float, so 100 gives 1.0f and 50 gives 0.5f, passed with a fixed 1 to
     * changeContrastBrightness.
     */
    public static Bitmap getPhotoEffect(Bitmap bitmap, String effectName, int value) {
        Bitmap bmp = null;
        if (effectName.equalsIgnoreCase(GREYSCALE)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            // Each branch feeds the first step's result into the filter, so the value-based
            // adjustment always comes before the effect.
            bmp = BitmapEncoder.greyscaleBitmap(bmp);
        } else if (effectName.equalsIgnoreCase(CONTRAS)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.doContrast(bmp, 85);
        } else if (effectName.equalsIgnoreCase(SEPIA_RED)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.createSepiaToningEffect(bmp, 180, .6, .3, .1);
        } else if (effectName.equalsIgnoreCase(SEPIA_BLUE)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.createSepiaToningEffect(bmp, 180, .2, .1, .8);
        } else if (effectName.equalsIgnoreCase(SEPIA_YELLOW)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.createSepiaToningEffect(bmp, 120, .6, .4, .2);
        } else if (effectName.equalsIgnoreCase(POLAROID)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.polaroidBitmap(bmp);
        } else if (effectName.equalsIgnoreCase(WARM_RED)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.boost(bmp, 1, 0.3f);
        } else if (effectName.equalsIgnoreCase(WARM_GREEN)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.boost(bmp, 2, 0.5f);
        } else if (effectName.equalsIgnoreCase(WARM_BLUE)) {
            bmp = BitmapEncoder.changeContrastBrightness(bitmap, (float) value / 100, 1);
            bmp = BitmapEncoder.boost(bmp, 3, 0.5f);
        } else {
            // Any name that matches no branch, NORMAL included, takes this path: the source goes
            // through Bitmap.createBitmap, and only the value-based adjustment is applied, with no
            // effect filter.
            bmp = Bitmap.createBitmap(bitmap);
            bmp = BitmapEncoder.changeContrastBrightness(bmp, (float) value / 100, 1);
        }

        return bmp;
    }

    /**
     * Returns ten items in a fixed order, NORMAL first and WARM_BLUE last, each rendered from the
     * same source bitmap and value, so effects do not stack. All ten bitmaps are computed eagerly
     * on the calling thread. Each item's text is the effect constant, so it can be passed back to
     * getPhotoEffect.
     */
    public static ArrayList<GridItem> getListEffectItem(Bitmap bitmap, int value) {
        ArrayList<GridItem> myItem = new ArrayList<GridItem>();

        GridItem bpNormal = new GridItem();
        bpNormal.text = NORMAL;
        bpNormal.gbr = getPhotoEffect(bitmap, NORMAL, value);
        myItem.add(bpNormal);

        GridItem bpGreyscale = new GridItem();
        bpGreyscale.text = GREYSCALE;
        bpGreyscale.gbr = getPhotoEffect(bitmap, GREYSCALE, value);
        myItem.add(bpGreyscale);

        GridItem bpContrast = new GridItem();
        bpContrast.text = CONTRAS;
        bpContrast.gbr = getPhotoEffect(bitmap, CONTRAS, value);
        myItem.add(bpContrast);

        GridItem bpSepiaRed = new GridItem();
        bpSepiaRed.text = SEPIA_RED;
        bpSepiaRed.gbr = getPhotoEffect(bitmap, SEPIA_RED, value);
        myItem.add(bpSepiaRed);

        GridItem bpSepiaBlue = new GridItem();
        bpSepiaBlue.text = SEPIA_BLUE;
        bpSepiaBlue.gbr = getPhotoEffect(bitmap, SEPIA_BLUE, value);
        myItem.add(bpSepiaBlue);

        GridItem bpSepiaYellow = new GridItem();
        bpSepiaYellow.text = SEPIA_YELLOW;
        bpSepiaYellow.gbr = getPhotoEffect(bitmap, SEPIA_YELLOW, value);
        myItem.add(bpSepiaYellow);

        GridItem bpPolaroid = new GridItem();
        bpPolaroid.text = POLAROID;
        bpPolaroid.gbr = getPhotoEffect(bitmap, POLAROID, value);
        myItem.add(bpPolaroid);

        GridItem bpWarmRed = new GridItem();
        bpWarmRed.text = WARM_RED;
        bpWarmRed.gbr = getPhotoEffect(bitmap, WARM_RED, value);
        myItem.add(bpWarmRed);

        GridItem bpWarmGreen = new GridItem();
        bpWarmGreen.text = WARM_GREEN;
        bpWarmGreen.gbr = getPhotoEffect(bitmap, WARM_GREEN, value);
        myItem.add(bpWarmGreen);

        GridItem bpWarmBlue = new GridItem();
        bpWarmBlue.text = WARM_BLUE;
        bpWarmBlue.gbr = getPhotoEffect(bitmap, WARM_BLUE, value);
        myItem.add(bpWarmBlue);

        return myItem;
    }

}
