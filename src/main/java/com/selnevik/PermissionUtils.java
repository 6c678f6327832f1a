/*
 * Checks and requests Android runtime permissions. hasSelfPermissions and noHasSelfPermissions
 * both skip permissions that the running API level does not have, using MIN_SDK_PERMISSIONS. Each
 * remaining permission is tested through hasSelfPermission, which on one manufacturer's devices
 * from Android M also consults app ops. The request helpers collect only the missing permissions
 * and pass them to ActivityCompat with code 2018. The activity's onRequestPermissionsResult then
 * receives that code and can pass the grant results to verifyPermissions.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

/**
 * 权限 工具类
 */

public final class PermissionUtils {


    /**
     * Both request helpers use this code, so onRequestPermissionsResult cannot tell a camera
     * request from a full request by its code.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2018;

    private PermissionUtils() {
    }

    /**
     * True only when every listed permission that exists on this API level is granted. Normal
     * permissions such as INTERNET are granted at install time, so they always pass.
     */
    public static boolean isPermissionOpen(Context context) {
        if (hasSelfPermissions(context, android.Manifest.permission.USE_FINGERPRINT,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_NETWORK_STATE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.DISABLE_KEYGUARD,
                android.Manifest.permission.RESTART_PACKAGES,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.GET_TASKS)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 是否允许摄像头
     */
    public static boolean isPermissionCamera(Context context) {
        // Both storage write and camera must be granted; if either one is missing the result is
        // false.
        if (hasSelfPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests only the permissions that are missing out of the two; when both are already granted
     * no dialog is shown.
     */
    public static void onRequestPermissionsCamera(Activity mContext) {
        ArrayList<String> noPermissions = noHasSelfPermissions(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        if (noPermissions.size() > 0) {
            requestPermissions(mContext, noPermissions.toArray(new String[noPermissions.size()]), MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    /**
     * Uses the same list as isPermissionOpen but requests only the permissions that are not yet
     * granted.
     */
    public static void onRequestPermissions(Activity mContext) {
        ArrayList<String> noPermissions = noHasSelfPermissions(mContext, android.Manifest.permission.USE_FINGERPRINT,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CHANGE_NETWORK_STATE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.DISABLE_KEYGUARD,
                android.Manifest.permission.RESTART_PACKAGES,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.GET_TASKS);
        if (noPermissions.size() > 0) {
            requestPermissions(mContext, noPermissions.toArray(new String[noPermissions.size()]), MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    public static boolean verifyPermissions(int... grantResults) {
        // An empty result array counts as not granted, not as vacuously true.
        if (grantResults.length == 0) {
            return false;
        }

        for (int result : grantResults) {
            // Example: {0, -1} returns false at the second entry, because PERMISSION_GRANTED is 0
            // and PERMISSION_DENIED is -1.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps some permissions to the lowest SDK level at which they are checked; any permission not
     * listed is treated as existing on every level.
     */
    private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS;

    static {
        MIN_SDK_PERMISSIONS = new SimpleArrayMap<>(8);
        MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", 20);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_CALL_LOG", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", 9);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_CALL_LOG", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_SETTINGS", 23);
    }

    /**
     * Example: READ_CALL_LOG maps to 16, so on SDK 15 this returns false and the callers skip it
     * as if it were granted; on SDK 16 and above it is checked.
     */
    private static boolean permissionExists(String permission) {
        Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);
        return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
    }

    /**
     * Returns false at the first permission that exists but is not granted. An empty argument list
     * returns true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                return false;
            }

        }

        return true;
    }

    /**
     * Keeps the order of the arguments; the list is empty when every permission that exists is
     * granted, and the callers test for that.
     */
    public static ArrayList<String> noHasSelfPermissions(Context context, String... permissions) {
        ArrayList<String> noPermissions = new ArrayList<String>();
        noPermissions.clear();
        for (String permission : permissions) {
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                noPermissions.add(permission);
            }
        }
        return noPermissions;
    }

    private static boolean hasSelfPermission(Context context, String permission) {
        // On devices whose manufacturer matches this string, from Android M on, the result comes
        // from the app-ops path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
            return hasSelfPermissionForXiaomi(context, permission);

        try {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (RuntimeException t) {
            return false;
        }
    }

    private static boolean hasSelfPermissionForXiaomi(Context context, String permission) {
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            // in case of normal permissions(e.g. INTERNET)
            return true;
        }
        // noteOp records this access and also returns the op's mode. The permission counts as
        // granted only when app ops allows it and the standard check passes as well.
        int noteOp = AppOpsManagerCompat.noteOp(context, permissionToOp, android.os.Process.myUid(), context.getPackageName());
        return noteOp == AppOpsManagerCompat.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Returns true as soon as any one permission needs a rationale shown.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the Activity version, but asks the support Fragment.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A direct pass-through, so the request code reaches the activity's
        // onRequestPermissionsResult unchanged.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * A separate code, 2019, which nothing in this file uses.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2019;
}
