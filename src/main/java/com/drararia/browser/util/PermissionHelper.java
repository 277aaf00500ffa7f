/*
 * Checks Android runtime permissions for an Activity and holds a shared set of permission names.
 * The static checks call checkSelfPermission only on API 23 and above; on older levels they report
 * granted, and with a null activity they report not granted. The set lives in one lazily created
 * instance, reached through getInstance.
 */
package com.drararia.browser.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * 权限检查请求助手
 *
 */

public class PermissionHelper {
    // 已请求的权限列表
    private final Set<String> requestedPermissions = new HashSet<>();
    /**
     * Created on the first getInstance call and then reused, so every caller reaches the same
     * requestedPermissions set.
     */
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }


    /**
     * 记录权限请求
     *
     * @param activity           上下文
     * @param requestPermissions 请求权限组合
     */
    public void requestPermissions(Activity activity, String[] requestPermissions) {
        // Below API 23 or with a null activity nothing is recorded, and an empty requestList
        // leaves the set unchanged.
        if (Build.VERSION.SDK_INT >= 23 && activity != null) {
            List<String> requestList = new ArrayList<>();
            for (String permission : requestPermissions) {
            }

            if (!requestList.isEmpty()) {
                requestedPermissions.addAll(requestList);
            }
        }
    }

    /**
     * 检查是否拥有指定权限
     */
    public static boolean hasPermission(Activity activity, String permission) {
        // Starts as granted so that devices below API 23 return true without calling
        // checkSelfPermission.
        boolean bHasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity == null) {
                bHasPermission = false;
            } else {
                int checkRet = activity.checkSelfPermission(permission);
                if (checkRet != PackageManager.PERMISSION_GRANTED) {
                    bHasPermission = false;
                }
            }
        }
        return bHasPermission;
    }

    /**
     * 检查是否拥有所有指定权限
     */
    public static boolean hasAllPermissions(Activity activity, String[] requestPermissions) {
        // The loop checks every name without stopping early, and one denial makes the result
        // false: {CAMERA, RECORD_AUDIO} with only CAMERA granted gives false. An empty array with
        // a non-null activity gives true.
        boolean bHasAllPermission = true;

        if (Build.VERSION.SDK_INT >= 23) {
            if (activity == null) {
                bHasAllPermission = false;
            } else {
                for (String permission : requestPermissions) {
                    int checkRet = activity.checkSelfPermission(permission);
                    if (checkRet != PackageManager.PERMISSION_GRANTED) {
                        bHasAllPermission = false;
                    }
                }
            }
        }

        return bHasAllPermission;
    }

    /**
     * 移除权限请求标记（忽略已提示的请求）
     */
    public void forgetPermissions(String[] requestPermissions) {
        // A name that is not in the set is skipped, so repeated or unknown names change nothing.
        for (String permission : requestPermissions) {
            requestedPermissions.remove(permission);
        }
    }
}
