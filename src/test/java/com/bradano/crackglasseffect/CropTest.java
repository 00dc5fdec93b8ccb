package com.bradano.crackglasseffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.bradano.crackglasseffect.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** Drags the crop view from one picture point to another, for a picture of width w and height h. */
    static void drag(View v, int w, int h, float x0, float y0, float x1, float y1) {
        float s = Math.min(v.getWidth() / (float) w, v.getHeight() / (float) h);
        float dx = (v.getWidth() - w * s) / 2, dy = (v.getHeight() - h * s) / 2;
        Ui.drag(v, dx + x0 * s, dy + y0 * s, dx + (x0 + x1) / 2 * s, dy + (y0 + y1) / 2 * s, dx + x1 * s, dy + y1 * s);
    }

    @Test
    public void boxIsMovedResizedAndSavedAt500OrCancelled() throws Exception {
        Intent it = shadowOf(Ui.picked().get()).getNextStartedActivityForResult().intent;
        Path file = Paths.get(it.getStringExtra("image-path"));
        byte[] picked = Files.readAllBytes(file);

        CropImage crop = Robolectric.buildActivity(CropImage.class, it).setup().get();
        crop.findViewById(R.id.cancelCropBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertArrayEquals(picked, Files.readAllBytes(file));

        // The 300x300 box starts centred on the 400x300 photo; it is moved to the right edge.
        crop = Robolectric.buildActivity(CropImage.class, it).setup().get();
        drag(crop.findViewById(R.id.cropView), 400, 300, 200, 150, 390, 150);
        Ui.screen(crop, "crop");
        crop.findViewById(R.id.saveCropBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(file.toString());
        assertEquals(500, saved.getWidth());
        assertEquals(500, saved.getHeight());
        EditorTest.near(Ui.A, saved.getPixel(100, 250));
        EditorTest.near(Ui.B, saved.getPixel(200, 250));

        // On the saved 500x500 picture the box is shrunk from its lower right corner to a quarter.
        crop = Robolectric.buildActivity(CropImage.class, it).setup().get();
        drag(crop.findViewById(R.id.cropView), 500, 500, 498, 498, 250, 250);
        crop.findViewById(R.id.saveCropBtn).performClick();
        EditorTest.near(Ui.A, BitmapFactory.decodeFile(file.toString()).getPixel(250, 250));
    }
}
