/*
 * Checks and requests the read and write external-storage permissions as a pair. Callers test with
 * checkStoragePermission, start a request with requestStoragePermission, and pass the grant
 * results they later receive to verifyPermissions. The request code they supply comes back with
 * those results.
 */
package com.bradano.crackglasseffect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    public static final int REQ_STORAGE = 2;


    private static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true only for a non-empty array whose entries are all PERMISSION_GRANTED; for
     * example {GRANTED, GRANTED} passes, while {GRANTED, DENIED} and {} fail.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(final Activity act, final int reqType) {
        // When the system suggests a rationale for either permission, an explanation dialog comes
        // first; it cannot be cancelled, so the request starts only after OK is tapped. Otherwise
        // the request starts at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.permission);
            builder.setMessage(R.string.permission_storage_info);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.key);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat
                            .requestPermissions(act, PERMISSION_STORAGE,
                                    reqType);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            ActivityCompat.requestPermissions(act,
                    PERMISSION_STORAGE, reqType);
        }
    }

    /**
     * True means at least one of the two permissions is not granted, so a request is needed.
     */
    public static boolean checkStoragePermission(Context context){
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

}
