/*
 * Exercises the editor screen under Robolectric, starting from a prepared photo and going through
 * each tool: the crack and filter strips, the brightness and blur dialogs, shadows, blood drops,
 * saving, sharing, back handling and recreation. near compares colours with a small tolerance, at
 * reads a colour from the main picture, effect opens one entry of the effects menu, and drop
 * places a blood drop by picture coordinates. Each test checks its results as colours at chosen
 * points, as started intents, or as toasts and dialogs.
 */
package com.bradano.crackglasseffect;

import static com.bradano.crackglasseffect.Ui.A;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The colour each test expects under a drop of the first brush, brush "01".
     */
    static final int RED = 0xFFD32F2F;

    /**
     * Alpha is ignored and each channel may differ by up to 15, which absorbs JPEG and scaling
     * error. For example, 0x102030 against 0x1f2030 passes, while against 0x202030 it fails.
     */
    static void near(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) < 16);
        assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) < 16);
        assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void pickedPhotoGoesThroughCropToTheEditorAndCanBeChangedFromCamera() throws Exception {
        ActivityController<MainActivity> c = Ui.editor();
        MainActivity a = c.get();
        near(A, at(a, 10, 10));
        Ui.screen(a, "editor");

        a.findViewById(R.id.photoBtn).performClick();
        assertEquals(a.getString(R.string.edit_photo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Item 1 of the photo dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.GREEN);
        // The camera result carries only a small bitmap under "data"; after the crop step the
        // editor shows its green.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        Ui.crop(c);
        near(Color.GREEN, at(a, 10, 10));
    }

    @Test
    public void choosingACrackRedrawsThePicture() throws Exception {
        MainActivity a = Ui.editor().get();
        near(A, at(a, 130, 10));
        a.findViewById(R.id.crackBtn).performClick();
        HorizontalListView strip = a.findViewById(R.id.horizontalLV);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Blue above 200 at 130,10 shows that crack 1 was drawn there.
        Ui.tapItem(strip, 1);
        assertTrue(Color.blue(at(a, 130, 10)) > 200);
    }

    static int at(MainActivity a, int x, int y) {
        return Ui.shown(a.findViewById(R.id.mainImageView), x, y);
    }

    /**
     * Menu items as the tests use them: 0 is the filter strip, 1 brightness, 2 blur and 3 the
     * shadow strip.
     */
    static void effect(MainActivity a, int item) {
        a.findViewById(R.id.effectBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void filterStripScrollsAndAppliesTheTappedFilter() throws Exception {
        MainActivity a = Ui.editor().get();
        effect(a, 0);
        HorizontalListView strip = a.findViewById(R.id.horizontalLV);
        // The ten filter thumbnails arrive later, hence the wait before tapping.
        Ui.idleUntil(() -> strip.getChildCount() == 10);
        Ui.tapItem(strip, 1);
        int grey = at(a, 10, 10);
        // Filter 1 turns the picture grey, with equal red, green and blue.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        Ui.drag(strip, 310, 40, 150, 40, 0, 40);
        Ui.drag(strip, 310, 40, 0, 40);
        // Neither drag, with or without a middle point, changed the picture, so a drag is not
        // taken as a tap.
        assertEquals(grey, at(a, 10, 10));
        // Item 9 is tapped after the drags have scrolled the strip.
        Ui.tapItem(strip, 9);
        near(Color.rgb(200, 100, 76), at(a, 10, 10));
    }

    @Test
    public void brightnessDialogPreviewsAndApplies() throws Exception {
        MainActivity a = Ui.editor().get();
        effect(a, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar sb = d.findViewById(R.id.sbSeekbar);
        // The seek bar spans 0 to 200 and opens in the middle, at 100.
        assertEquals(200, sb.getMax());
        assertEquals(100, sb.getProgress());
        sb.setProgress(50);
        // The preview follows the bar before anything is applied.
        near(Color.rgb(101, 51, 26), Ui.shown(d.findViewById(R.id.sbImageView), 10, 10));
        d.findViewById(R.id.sbBtn).performClick();
        near(Color.rgb(101, 51, 26), at(a, 10, 10));
        effect(a, 1);
        d = ShadowDialog.getLatestDialog();
        // A reopened dialog shows the applied colour in its preview.
        near(Color.rgb(101, 51, 26), Ui.shown(d.findViewById(R.id.sbImageView), 10, 10));
    }

    @Test
    public void blurDialogPreviewsAndApplies() throws Exception {
        MainActivity a = Ui.editor().get();
        int sharp = at(a, 246, 30);
        effect(a, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar sb = d.findViewById(R.id.sbSeekbar);
        // Blur opens at 30; applying 80 must lower red at 246,30 by more than 30 compared with the
        // sharp picture.
        assertEquals(30, sb.getProgress());
        sb.setProgress(80);
        d.findViewById(R.id.sbBtn).performClick();
        int blurred = at(a, 246, 30);
        assertTrue(Color.red(sharp) - Color.red(blurred) > 30);
    }

    @Test
    public void shadowStripDrawsTheTappedShadowAndNoneFor01() throws Exception {
        MainActivity a = Ui.editor().get();
        effect(a, 3);
        HorizontalListView strip = a.findViewById(R.id.horizontalLV);
        Ui.tapItem(strip, 1);
        // Shadow 1 darkens the corner; shadow 0 draws nothing, so the photo's own colour returns.
        assertTrue(Color.red(at(a, 5, 5)) < 100);
        Ui.tapItem(strip, 0);
        near(A, at(a, 5, 5));
    }

    static void drop(BloodActivity b, float x, float y) {
        ImageView iv = b.findViewById(R.id.bloodImageView);
        float[] p = { x, y };
        // The image matrix maps picture pixels to view pixels, so drops are given in picture
        // coordinates.
        iv.getImageMatrix().mapPoints(p);
        // Only ACTION_DOWN is sent; the test expects a drop from that event alone.
        iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
    }

    @Test
    public void bloodDropsArePlacedUndoneResetAndApplied() throws Exception {
        MainActivity a = Ui.editor().get();
        a.findViewById(R.id.bloodSplatterBtn).performClick();
        // The blood screen is found among the started intents and built with that intent, whose
        // data names a file.
        Intent it = Ui.started(a, i -> BloodActivity.class.getName().equals(i.getComponent().getClassName()));
        BloodActivity b = Robolectric.buildActivity(BloodActivity.class, it).setup().get();
        View shown = b.findViewById(R.id.bloodImageView);
        drop(b, 100, 100);
        near(RED, Ui.shown(shown, 100, 100));
        b.findViewById(R.id.resetBtn).performClick();
        // Reset removes every drop, so the photo's colour returns at 100,100.
        near(A, Ui.shown(shown, 100, 100));
        drop(b, 100, 100);
        HorizontalListView brushes = b.findViewById(R.id.bloodHorizontalListView);
        Ui.tapItem(brushes, 1);
        View chosen = ((ViewGroup) brushes.getChildAt(1)).getChildAt(0);
        // The chosen brush is marked by a dark grey background on its first inner view.
        assertEquals(Color.DKGRAY, ((ColorDrawable) chosen.getBackground()).getColor());
        b.findViewById(R.id.overlayRB).performClick();
        drop(b, 400, 400);
        drop(b, 300, 100);
        b.findViewById(R.id.undoBtn).performClick();
        // Undo removes only the last drop, the one at 300,100.
        near(Ui.B, Ui.shown(shown, 300, 100));
        for (int i = 0; i < 8; i++) drop(b, 450, 50);
        Ui.screen(b, "blood");
        b.findViewById(R.id.applyBloodBtn).performClick();
        Intent result = shadowOf(b).getResultIntent();
        assertEquals(9, result.getFloatArrayExtra("arrayX").length);
        // The result lists each drop's position, brush name and overlay flag. The first drop used
        // brush 01 without overlay, and the next used brush 02 with it.
        assertArrayEquals(new String[] { "01", "02", "02" },
                Arrays.copyOf(result.getStringArrayExtra("array brush"), 3));
        assertTrue(!result.getBooleanArrayExtra("overlay")[0] && result.getBooleanArrayExtra("overlay")[1]);
        // Applying deletes the file the blood screen was given.
        assertFalse(new File(it.getData().getPath()).exists());
        shadowOf(a).receiveResult(it, Activity.RESULT_OK, result);
        // Passing the result to the editor draws the drops on its picture.
        near(RED, at(a, 100, 100));
    }

    @Test
    public void saveWritesIntoTheCollectionOrSaysItFailed() throws Exception {
        MainActivity a = Ui.editor().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo");
        // A plain file at the folder's path keeps the folder from being made, so saving fails with
        // a toast.
        folder.createNewFile();
        a.findViewById(R.id.saveBtn).performClick();
        Ui.idleUntil(() -> a.getString(R.string.creation_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.creation_failed), ShadowToast.getTextOfLatestToast());
        folder.delete();
        a.findViewById(R.id.saveBtn).performClick();
        Ui.idleUntil(() -> a.getString(R.string.success).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(a.getString(R.string.creation_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once the blocking file is gone, the save creates the folder with exactly one picture in
        // it.
        assertEquals(1, folder.list().length);

        CollectionActivity col = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        GridView grid = col.findViewById(R.id.collectionGridView);
        Ui.idleUntil(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageView viewer = col.findViewById(R.id.collectionIV);
        Ui.idleUntil(() -> viewer.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) viewer.getDrawable()).getBitmap().getWidth() == 500);
        // The saved picture then opens in the collection viewer, 500 pixels wide.
        near(A, Ui.shown(viewer, 10, 10));
    }

    @Test
    public void shareHandsAContentUriOfTheWrittenPicture() throws Exception {
        MainActivity a = Ui.editor().get();
        a.findViewById(R.id.shareBtn).performClick();
        Intent chooser = Ui.started(a, i -> i.getParcelableExtra(Intent.EXTRA_INTENT) != null
                && Intent.ACTION_SEND.equals(((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()));
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's own file provider authority, so the receiver reads
        // the picture through a content URI.
        assertEquals("com.bradano.crackglasseffect.fileprovider", uri.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        near(A, shared.getPixel(10, 10));
    }

    @Test
    public void withoutAPhotoOrStorageTheButtonsWarn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        int[] buttons = { R.id.crackBtn, R.id.effectBtn, R.id.bloodSplatterBtn, R.id.saveBtn, R.id.shareBtn };
        for (int id : buttons) {
            ShadowToast.reset();
            a.findViewById(id).performClick();
            // With no photo loaded, every button warns about the photo, even with storage mounted.
            assertEquals(a.getString(R.string.warning_photo), ShadowToast.getTextOfLatestToast());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, blood, save and share warn about the SD card instead, so for these
        // buttons the storage check runs before the photo check.
        for (int id : Arrays.copyOfRange(buttons, 2, 5)) {
            ShadowToast.reset();
            a.findViewById(id).performClick();
            assertEquals(a.getString(R.string.warning_sdcard), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backClosesTheStripThenAsksToGoHome() throws Exception {
        MainActivity a = Ui.editor().get();
        a.findViewById(R.id.crackBtn).performClick();
        a.onBackPressed();
        // The first back only hides the open strip.
        assertEquals(View.GONE, a.findViewById(R.id.horizontalLV).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirm_back_home), shadowOf(d).getMessage().toString());
        // Declining keeps the editor open; only the positive button leaves.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreationKeepsThePhotoAndEveryChoice() throws Exception {
        ActivityController<MainActivity> c = Ui.editor();
        MainActivity a = c.get();
        a.findViewById(R.id.crackBtn).performClick();
        Ui.tapItem(a.findViewById(R.id.horizontalLV), 1);
        effect(a, 3);
        Ui.tapItem(a.findViewById(R.id.horizontalLV), 1);
        effect(a, 0);
        Ui.idleUntil(() -> ((HorizontalListView) a.findViewById(R.id.horizontalLV)).getChildCount() == 10);
        Ui.tapItem(a.findViewById(R.id.horizontalLV), 3);
        effect(a, 1);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sbSeekbar)).setProgress(150);
        ShadowDialog.getLatestDialog().findViewById(R.id.sbBtn).performClick();
        effect(a, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.sbBtn).performClick();
        Intent blood = new Intent().putExtra("arrayX", new float[] { 100 }).putExtra("arrayY", new float[] { 100 })
                .putExtra("array brush", new String[] { "01" }).putExtra("overlay", new boolean[] { false });
        // A one-drop blood result is handed straight to onActivityResult with the same extras the
        // blood test reads.
        a.onActivityResult(4, Activity.RESULT_OK, blood);
        Bitmap before = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.mainImageView)).getDrawable()).getBitmap();
        MainActivity again = c.recreate().get();
        Bitmap after = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.mainImageView)).getDrawable()).getBitmap();
        // The recreated editor must rebuild a picture identical pixel for pixel, so the photo and
        // every choice survive recreation.
        assertTrue(before.sameAs(after));
        near(RED, at(again, 100, 100));
    }
}
