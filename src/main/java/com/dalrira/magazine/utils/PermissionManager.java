/*
 * Requests runtime permissions for an Activity and reports the outcome through
 * PermissionInterface: doMethod when all are granted, failRequestPermission otherwise.
 * requestPermissions asks the system only for permissions not yet granted. The Activity must pass
 * its onRequestPermissionsResult calls on to this class so that request code 124 is answered here.
 */
package com.dalrira.magazine.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private Activity activity;
    private PermissionInterface permissionInterface;

    public interface PermissionInterface {
        void doMethod();
        void failRequestPermission();
    }

    public PermissionManager(Activity activity, PermissionInterface permissionInterface) {
        this.activity = activity;
        this.permissionInterface = permissionInterface;
    }

    /**
     * Below Android M, or when every permission is already granted or the array is null, doMethod
     * runs at once and no request is made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List permissionsPermRationale = new ArrayList();
            List<String> permissionsToRequest = new ArrayList<>();
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                if (!addPermission(permissionsToRequest, permissions[i]))
                    permissionsPermRationale.add(permissions[i]);
            }

            if (permissionsToRequest.size() > 0) {
                // Returns without calling back; the outcome arrives later through
                // onRequestPermissionsResult.
                activity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }
        }

        if(permissionInterface != null) {
            permissionInterface.doMethod();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!activity.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // A null or empty grantResults array counts as denied.
                boolean granted = grantResults != null && grantResults.length > 0;
                if(grantResults != null){
                    for (int i = 0; i < grantResults.length; i++) {
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }

                // Example: results {GRANTED, DENIED} stop the loop at index 1, so the toast is
                // shown and failRequestPermission is called.
                if(granted) {
                    if (permissionInterface != null) {
                        permissionInterface.doMethod();
                    }
                } else {
                    Toast.makeText(activity, "Permission is Denied", Toast.LENGTH_SHORT).show();
                    if(permissionInterface != null){
                        permissionInterface.failRequestPermission();
                    }
                }
                return;
            }

            default: {
                // Other request codes go to the Activity's own handler.
                activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
