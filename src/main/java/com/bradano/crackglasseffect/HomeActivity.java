/*
 * Runs the portrait-only home screen: it loads a banner ad, wires six buttons to the main editor,
 * the saved-photo collection, store pages and social pages, and asks for storage access as soon as
 * it is created. Navigation that needs storage goes through PermissionUtil, whose requests come
 * back to onRequestPermissionsResult tagged with a request code. That code decides whether a grant
 * only clears the prompt or also opens MainActivity. Leaving with the back key is confirmed
 * through a dialog.
 */
package com.bradano.crackglasseffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class HomeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the storage request started by the main button; it differs from
     * PermissionUtil.REQ_STORAGE (2), so the result handler can tell a grant that should open
     * MainActivity from the one asked on startup.
     */
    private static final int REQ_STORAGE_MAIN = 3;
    private ImageButton mainbtn;
    private ImageButton collectionbtn;
    private ImageButton ratebtn;
    private ImageButton storebtn;
    private ImageButton facebookBtn;
    private ImageButton instagramBtn;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Start loading the ad in the background.
        AdView adView = (AdView) this.findViewById(R.id.adhomeView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);

        mainbtn = (ImageButton) findViewById(R.id.mainBtn);
        collectionbtn = (ImageButton) findViewById(R.id.collectionBtn);
        ratebtn = (ImageButton) findViewById(R.id.rateBtn);
        storebtn = (ImageButton) findViewById(R.id.storeBtn);
        facebookBtn = (ImageButton) findViewById(R.id.facebookBtn);
        instagramBtn = (ImageButton) findViewById(R.id.instagramBtn);

        mainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStoragePermission returns true when read or write access is missing, so
                // this branch requests access and leaves opening MainActivity to
                // onRequestPermissionsResult; with both granted it opens straight away.
                if (PermissionUtil.checkStoragePermission(HomeActivity.this)) {
                    PermissionUtil.requestStoragePermission(HomeActivity.this, REQ_STORAGE_MAIN);
                } else {
                    openMainApp();
                }
            }
        });
        collectionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when HelperUI reports no SD card warning; the photo folder is then
                // made if absent, so the collection screen has a directory to list.
                if (!HelperUI.getSDCardWarning(HomeActivity.this)) {
                    File downloadFolder = new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo");

                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdir();
                    } else if (!downloadFolder.isDirectory()) {
                        downloadFolder.mkdir();
                    }
                    Intent intent = new Intent(getApplicationContext(), CollectionActivity.class);
                    startActivity(intent);
                }
            }
        });
        ratebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own store page through the market: scheme; with no app to
                // handle it, startActivity throws ActivityNotFoundException and a short toast is
                // shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.warning_rate),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        storebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the rate button, but opens a publisher search instead of this
                // app's page.
                Uri uri = Uri.parse("market://search?q=pub:sampledev");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.warning_store),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        facebookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String facebookUrl = HelperUI.getFacebookPageURL(HomeActivity.this);
                Uri uri = Uri.parse(facebookUrl);
                Intent facebook = new Intent(Intent.ACTION_VIEW, uri);
                // The URL comes from HelperUI; if no installed app handles it, the click has no
                // visible effect.
                try {
                    startActivity(facebook);
                } catch (ActivityNotFoundException e) {

                }
            }
        });
        instagramBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String instagramUrl = HelperUI.getInstagramPageURL(HomeActivity.this);
                Uri uri = Uri.parse(instagramUrl);
                Intent instagram = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(instagram);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // Asks for storage access on every creation while it is missing, using REQ_STORAGE so that
        // a grant here only dismisses the prompt rather than launching MainActivity.
        if (PermissionUtil.checkStoragePermission(this)) {
            PermissionUtil.requestStoragePermission(this, PermissionUtil.REQ_STORAGE);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is cancelable, and only the positive button finishes the activity; the
        // negative button has a null listener, so it just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_exit));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeActivity.this.finish();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.no), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes on the request code: for REQ_STORAGE (2) a denial only shows the warning; for
        // REQ_STORAGE_MAIN (3) a full grant opens MainActivity and a denial shows the warning. For
        // example, results {GRANTED, DENIED} with code 3 fail verifyPermissions and show the
        // warning. Other codes go to the superclass.
        String warningMessage = getResources().getString(R.string.warning_storage_permission);

        if (requestCode == PermissionUtil.REQ_STORAGE) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                HelperUI.setWarningMessage(warningMessage, this);
            }
        } else if (requestCode == REQ_STORAGE_MAIN) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                openMainApp();
            } else {
                HelperUI.setWarningMessage(warningMessage, this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shared by the main button's already-granted path and the code 3 grant, so both reach
     * MainActivity the same way.
     */
    private void openMainApp(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }
}
