package com.bradano.crackglasseffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.crackglasseffect.crop.CropImage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Robolectric chores shared by the tests. */
class Ui {
    static final int A = Color.rgb(200, 100, 50), B = Color.rgb(40, 80, 160);

    /** A 400x300 photo, its left half A and its right half B. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(A);
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(B);
        new Canvas(b).drawRect(200, 0, 400, 300, p);
        return b;
    }

    /**
     * Mounts external storage. Robolectric gives each test a fresh folder for it, so the folder that
     * FileProvider cached for an earlier test is dropped.
     */
    static void mount() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The editor, with storage mounted and photo() picked from the gallery; the crop is started. */
    static ActivityController<MainActivity> picked() throws ReflectiveOperationException {
        mount();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        a.findViewById(R.id.photoBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        return c;
    }

    /** The editor showing photo(), picked and cropped. */
    static ActivityController<MainActivity> editor() throws ReflectiveOperationException {
        ActivityController<MainActivity> c = picked();
        crop(c);
        return c;
    }

    /** Saves the crop that the editor has started and returns to the editor. */
    static void crop(ActivityController<MainActivity> c) {
        Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        CropImage ci = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        ci.findViewById(R.id.saveCropBtn).performClick();
        shadowOf(c.get()).receiveResult(crop, shadowOf(ci).getResultCode(), shadowOf(ci).getResultIntent());
        c.pause().resume();
    }

    /** The colour that the image view shows at (x, y) of its bitmap. */
    static int shown(View iv, int x, int y) {
        return ((BitmapDrawable) ((android.widget.ImageView) iv).getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Lets the main looper and background tasks run until done holds (about ten seconds at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start an activity that matches, and takes it. */
    static Intent started(Activity a, java.util.function.Predicate<Intent> match) throws InterruptedException {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null && match.test(shadowOf(a).peekNextStartedActivity()));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    static void screen(Activity activity, String name) throws Exception {
        View d = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A finger put down at (x, y) of the view, moved through the points given after, and lifted. */
    static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        int n = xy.length;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item i of a strip as a user would. */
    static void tapItem(HorizontalListView strip, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = strip.getChildAt(i);
        float x = item.getLeft() + item.getWidth() / 2f - strip.getScrollX();
        org.junit.Assert.assertTrue("item " + i + " is in sight", x > 0 && x < strip.getWidth());
        drag(strip, x, item.getHeight() / 2f);
    }
}
