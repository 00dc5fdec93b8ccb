/*
 * Drives the collection screen under Robolectric against JPEG files written into the collection
 * folder before the activity starts. open builds that folder and the activity, view taps one grid
 * cell and checks that the viewer came up, and chosen presses a button and unwraps the intent its
 * chooser carries. The tests combine these to check the listing, the viewer, set-as, share and
 * delete.
 */
package com.bradano.crackglasseffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    File folder;
    GridView grid;

    /**
     * Writes each name as a JPEG whatever its extension, before the activity is built, so its
     * first listing sees the files. The result of mkdir is ignored, so an existing folder is
     * reused.
     */
    CollectionActivity open(String... names) throws Exception {
        Ui.mount();
        folder = new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo");
        folder.mkdir();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Ui.photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        CollectionActivity col = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        grid = col.findViewById(R.id.collectionGridView);
        return col;
    }

    /** Taps picture i of the grid and returns its file. */
    File view(CollectionActivity col, int i) throws Exception {
        // The grid's cells may not exist yet, hence the wait for cell i.
        Ui.idleUntil(() -> grid.getChildCount() > i);
        grid.performItemClick(grid.getChildAt(i), i, 0);
        assertEquals(View.VISIBLE, col.findViewById(R.id.collectionLayoutView).getVisibility());
        // The adapter's items are file names inside the folder.
        return new File(folder, (String) grid.getAdapter().getItem(i));
    }

    static Intent chosen(CollectionActivity col, int button) {
        col.findViewById(button).performClick();
        // The button starts a chooser, so the intent it offers is unwrapped from EXTRA_INTENT.
        return shadowOf(col).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gridShowsTheJpgThumbnailsAndTheViewerOpensAndCloses() throws Exception {
        CollectionActivity col = open("a.jpg", "b.JPG", "c.png");
        // c.png holds JPEG data yet is not listed, while b.JPG is, so the listing goes by name and
        // ignores the case of .jpg.
        assertEquals(2, grid.getAdapter().getCount());
        Ui.idleUntil(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        EditorTest.near(Ui.A, Ui.shown(grid.getChildAt(1), 10, 10));
        Ui.screen(col, "collection");
        view(col, 0);
        ImageView viewer = col.findViewById(R.id.collectionIV);
        // The viewer's bitmap is 500 wide, while the same file read through its content URI in the
        // set-as test is 400 wide.
        Ui.idleUntil(() -> ((BitmapDrawable) viewer.getDrawable()).getBitmap().getWidth() == 500);
        EditorTest.near(Ui.B, Ui.shown(viewer, 490, 10));
        col.findViewById(R.id.backColBtn).performClick();
        assertEquals(View.GONE, col.findViewById(R.id.collectionLayoutView).getVisibility());
        view(col, 1);
        // Back first closes the viewer; only a second back finishes the activity.
        col.onBackPressed();
        assertEquals(View.GONE, col.findViewById(R.id.collectionLayoutView).getVisibility());
        assertFalse(col.isFinishing());
        col.onBackPressed();
        assertTrue(col.isFinishing());
    }

    @Test
    public void setAsOffersTheShownPicture() throws Exception {
        CollectionActivity col = open("a.jpg");
        view(col, 0);
        Intent setAs = chosen(col, R.id.setasColBtn);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        // The receiving app needs the read grant to open the content URI.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(400, BitmapFactory.decodeStream(col.getContentResolver().openInputStream(setAs.getData())).getWidth());
    }

    @Test
    public void shareHandsAContentUriOfTheShownPicture() throws Exception {
        CollectionActivity col = open("a.jpg", "b.jpg");
        view(col, 1);
        Intent send = chosen(col, R.id.shareColBtn);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(400, BitmapFactory.decodeStream(col.getContentResolver().openInputStream(uri)).getWidth());
    }

    @Test
    public void deleteAsksRemovesThePictureOrSaysItFailed() throws Exception {
        CollectionActivity col = open("a.jpg", "b.jpg");
        File first = view(col, 0);
        col.findViewById(R.id.delColBtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is the delete_picture text, a space, the file name and a question mark.
        assertEquals(col.getString(R.string.delete_picture) + " " + first.getName() + "?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes later, so the test waits for the file to go.
        Ui.idleUntil(() -> !first.exists());
        assertFalse(first.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, col.findViewById(R.id.collectionLayoutView).getVisibility());
        assertEquals(col.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());

        File second = view(col, 0);
        // Removing the file first makes the delete fail: the failure toast shows and the grid
        // keeps its one entry.
        second.delete();
        col.findViewById(R.id.delColBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(() -> col.getString(R.string.file_not_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(col.getString(R.string.file_not_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
