/*
 * Requests runtime permissions on behalf of a fragment and reports back a single boolean.
 * launchForResult packs the permission names into the intent. onCreate keeps those not yet
 * granted, then either shows a rationale dialog, asks the system directly, or finishes at once
 * with true. Every path ends in finishWithResult, which returns RESULT_OK with a boolean under the
 * same "requested_permission" key that carried the list in.
 */
package com.sytenex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * The first permission is required, and the varargs may be empty or null. Example:
     * launchForResult(f, 5, CAMERA, WRITE) sends [CAMERA, WRITE], and the answer reaches f's
     * onActivityResult with request code 5.
     */
    public static void launchForResult(Fragment fragment, int requestCode, String permission, String... morePermission) {
        Intent intent = new Intent(fragment.getActivity(), RuntimePermissionActivity.class);
        ArrayList<String> permissionList = new ArrayList<String>(1 + (morePermission != null ? morePermission.length : 0));
        permissionList.add(permission);
        if (morePermission != null) {
            permissionList.addAll(Arrays.asList(morePermission));
        }
        intent.putStringArrayListExtra("requested_permission", permissionList);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Keeps input order; uses ContextCompat so the same check works on platform levels without
     * runtime permissions.
     */
    private ArrayList<String> filterDeniedPermissions(ArrayList<String> permissionList) {
        ArrayList<String> deniedPermissions = new ArrayList<String>(permissionList.size());
        for (String permission : permissionList) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Keeps only permissions for which the system reports a rationale should be shown, typically
     * after an earlier denial.
     */
    private ArrayList<String> filterNeedingRationale(ArrayList<String> permissionList) {
        ArrayList<String> permissionWithRationale = new ArrayList<String>(permissionList.size());
        for (String permission : permissionList) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionWithRationale.add(permission);
            }
        }
        return permissionWithRationale;
    }


    private void requestPermissionsFromSystem(String[] permissions) {
        // Fixed request code 1 is the only one onRequestPermissionsResult handles itself.
        android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private void finishWithResult(boolean permissionGranted) {

        Intent intent = new Intent();
        // Stored as a boolean under the key that held the permission list on the way in, so the
        // caller reads it with getBooleanExtra.
        intent.putExtra("requested_permission", permissionGranted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Ok hands the permissions to the system prompt. Cancel, a back-press cancel and any other
     * dismissal all finish with false.
     */
    private void showRationale(String rationale, final String[] permissions) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on Ok; the system prompt's answer, not the dismissal, finishes.
                        ((android.app.Dialog) dialog).setOnDismissListener(null);
                        requestPermissionsFromSystem(permissions);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishWithResult(false);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishWithResult(false);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Starts true, so an empty grantResults array, as when the request is interrupted,
                // reports success. Example: results [GRANTED, DENIED] give false.
                boolean allPermissionGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionGranted = false;
                        break;
                    }
                }

                finishWithResult(allPermissionGranted);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list extra must be present, as launchForResult guarantees; launching without it
        // gives null and the filter throws.
        ArrayList<String> deniedPermissions = filterDeniedPermissions(getIntent().getStringArrayListExtra("requested_permission"));
        ArrayList<String> rationalePermissions = filterNeedingRationale(deniedPermissions);

        if (!rationalePermissions.isEmpty()) {
            // Show rationale
            String rationaleMessage = getString(R.string.squarecamera__request_write_storage_permission_text);
            for (int i = 1; i < rationalePermissions.size(); i++) {
                rationaleMessage += ", " + rationalePermissions.get(i);
            }
            // Passes every denied permission, not only those needing a rationale, so one system
            // prompt covers them all.
            showRationale(rationaleMessage, deniedPermissions.toArray(new String[deniedPermissions.size()]));
        } else if (!deniedPermissions.isEmpty()) {
            requestPermissionsFromSystem(deniedPermissions.toArray(new String[deniedPermissions.size()]));
        } else {
            finishWithResult(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
