/*
 * Checks three rules that do not involve the home screen: the pixel that each photo effect and
 * strength produce from one uniform colour, that an unreadable gallery pick never reaches the crop
 * screen, and that storage counts as granted only when every result is a grant.
 */
package com.bradano.crackglasseffect;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.graphics.Color.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void eachEffectChangesAPixelAsItsNameSays() {
        // Each row gives an effect name, a strength and the pixel expected from rgb(100, 150,
        // 200). NORMAL at 100 adds one to each channel, and at 50 roughly halves them, for example
        // 150 becomes 76. The literal "WARM_RED" gives the NORMAL result while
        // PhotoEffect.WARM_RED adds 30 to red, so effects are matched by the constants' values,
        // not their names. WARM_BLUE clamps blue at 255.
        Object[][] cases = {
                { PhotoEffect.NORMAL, 100, rgb(101, 151, 201) },
                { PhotoEffect.NORMAL, 50, rgb(51, 76, 101) },
                { "WARM_RED", 100, rgb(101, 151, 201) },
                { "greyscale", 100, rgb(141, 141, 141) },
                { PhotoEffect.CONTRAS, 100, rgb(36, 207, 255) },
                { PhotoEffect.SEPIA_RED, 100, rgb(249, 195, 159) },
                { PhotoEffect.SEPIA_BLUE, 100, rgb(177, 159, 255) },
                { PhotoEffect.SEPIA_YELLOW, 100, rgb(213, 189, 165) },
                { PhotoEffect.POLAROID, 100, rgb(115, 184, 255) },
                { PhotoEffect.WARM_RED, 100, rgb(131, 151, 201) },
                { PhotoEffect.WARM_GREEN, 100, rgb(101, 226, 201) },
                { PhotoEffect.WARM_BLUE, 100, rgb(101, 151, 255) } };
        for (Object[] c : cases) {
            // A fresh bitmap for each row, so no effect can leak into the next case.
            Bitmap in = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            in.eraseColor(rgb(100, 150, 200));
            Bitmap out = PhotoEffect.getPhotoEffect(in, (String) c[0], (Integer) c[1]);
            // The effect must return a new bitmap and leave the input's pixels as they were.
            assertNotSame(in, out);
            assertEquals(rgb(100, 150, 200), in.getPixel(1, 1));
            int want = (Integer) c[2], got = out.getPixel(1, 1);
            String what = c[0] + " " + c[1] + ": " + Integer.toHexString(got);
            // A tolerance of two per channel absorbs rounding in the colour arithmetic.
            assertTrue(what, Math.abs(Color.red(want) - Color.red(got)) <= 2);
            assertTrue(what, Math.abs(Color.green(want) - Color.green(got)) <= 2);
            assertTrue(what, Math.abs(Color.blue(want) - Color.blue(got)) <= 2);
        }
    }

    @Test
    public void anUnreadableGalleryPickOpensNoCrop() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No stream is registered for this URI, so copying it fails.
        Uri gone = Uri.parse("content://media/external/images/media/404");
        assertFalse(BitmapEncoder.saveImageUri(a, gone, a.getFileStreamPath("copy.jpg")));
        // Picks the gallery item, feeds the unreadable URI back as the result, and expects no crop
        // activity to be started.
        a.findViewById(R.id.photoBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gone));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void storageCountsAsGrantedOnlyWhenEveryResultIs() {
        // An empty result array counts as refused, as does any single denial.
        assertFalse(PermissionUtil.verifyPermissions(new int[0]));
        assertFalse(PermissionUtil.verifyPermissions(new int[] { PERMISSION_GRANTED, PERMISSION_DENIED }));
        assertTrue(PermissionUtil.verifyPermissions(new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED }));
    }
}
