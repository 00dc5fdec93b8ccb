/*
 * Drives the home screen under Robolectric by starting it from the package's launch intent, then
 * checks its layout, the storage permission flow, folder creation, outbound pages and the exit
 * dialog. Each test reads state that Robolectric keeps for it: the last permission request, the
 * latest toast or dialog, and the queue of started activities. Taking an intent from that queue
 * removes it, so each read sees only starts made since the previous read.
 */
package com.bradano.crackglasseffect;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The order must match the activity's request, because assertArrayEquals compares index by
     * index.
     */
    static final String[] STORAGE = { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };
    /**
     * Lined up index by index with STORAGE, so both permissions are reported as refused.
     */
    static final int[] DENIED = { PERMISSION_DENIED, PERMISSION_DENIED };

    /**
     * Fails at once if the launcher entry is not HomeActivity; setup() runs create, start and
     * resume, so views are laid out before the tests measure them.
     */
    static HomeActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    /**
     * Returns null when the click started nothing, the class name for an explicit intent, or else
     * the data URI of an implicit one.
     */
    static String opened(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void startShowsBannerAndSixButtonsAndAsksForStorage() throws Exception {
        HomeActivity home = launch();
        // The condition holds at once, so the loop is skipped and only the final idle runs pending
        // layout and posted work.
        Ui.idleUntil(() -> true);
        // A positive height shows that the banner keeps its space in the layout.
        assertTrue(home.findViewById(R.id.adhomeView).getHeight() > 0);
        int[] buttons = { R.id.mainBtn, R.id.collectionBtn, R.id.rateBtn, R.id.storeBtn, R.id.facebookBtn, R.id.instagramBtn };
        for (int id : buttons) {
            assertTrue(home.findViewById(id).getWidth() > 0);
            // Each button's label is the second child of its parent and must not be blank.
            assertFalse(((TextView) ((ViewGroup) home.findViewById(id).getParent()).getChildAt(1)).getText().toString().isEmpty());
        }
        // The activity asks for storage on start, without any click.
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, STORAGE, DENIED);
        assertEquals(home.getString(R.string.warning_storage_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheEditorOnceStorageIsGranted() {
        HomeActivity home = launch();
        // Without storage, the edit button starts nothing and asks for the permission instead.
        assertNull(opened(home, R.id.mainBtn));
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, STORAGE, DENIED);
        // A refusal still starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.warning_storage_permission), ShadowToast.getTextOfLatestToast());
        // Granting the same request code then opens the editor, so the pending edit is carried
        // through the request.
        home.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED });
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Once the permission is held, the click opens the editor directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(MainActivity.class.getName(), opened(home, R.id.mainBtn));
    }

    @Test
    public void storageRationaleIsExplainedBeforeTheRequest() throws Exception {
        // Set before launch so that the activity shows its explanation instead of asking straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        HomeActivity home = launch();
        assertNull(shadowOf(home).getLastRequestedPermission());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_storage_info), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click may post the request, so the test waits until it is recorded.
        Ui.idleUntil(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertEquals(PermissionUtil.REQ_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void collectionMakesThePicturesFolderOrWarnsWithoutStorage() {
        HomeActivity home = launch();
        // External storage is not mounted yet, so the button starts nothing and shows the storage
        // warning.
        assertNull(opened(home, R.id.collectionBtn));
        assertEquals(home.getString(R.string.warning_sdcard), ShadowToast.getTextOfLatestToast());
        // Once storage is mounted, the click opens the collection and leaves the pictures folder
        // behind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(CollectionActivity.class.getName(), opened(home, R.id.collectionBtn));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo").isDirectory());
    }

    @Test
    public void pageButtonsOpenTheirPagesAndStoreButtonsWarnWithoutAStore() {
        HomeActivity home = launch();
        assertEquals("market://details?id=com.bradano.crackglasseffect", opened(home, R.id.rateBtn));
        assertEquals("market://search?q=pub:sampledev", opened(home, R.id.storeBtn));
        assertEquals("https://www.facebook.com/sampledev", opened(home, R.id.facebookBtn));
        assertEquals("https://www.instagram.com/sampledev", opened(home, R.id.instagramBtn));
        // From here on, startActivity throws when no activity can handle the intent, so nothing is
        // recorded and the warning toasts are expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(opened(home, R.id.rateBtn));
        assertEquals(home.getString(R.string.warning_rate), ShadowToast.getTextOfLatestToast());
        assertNull(opened(home, R.id.storeBtn));
        assertEquals(home.getString(R.string.warning_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        HomeActivity home = launch();
        // Back does not finish the activity at once; it shows a confirmation first.
        home.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.confirm_exit), shadowOf(d).getMessage().toString());
        // The negative button only closes the dialog, so the activity must keep running.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idleUntil(() -> !d.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The positive button finishes the activity, which may happen after posted work, hence the
        // wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idleUntil(home::isFinishing);
        assertTrue(home.isFinishing());
    }
}
