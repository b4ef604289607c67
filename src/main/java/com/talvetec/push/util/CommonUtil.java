/*
 * Static helpers that log errors under one tag, close an input stream while logging rather than
 * throwing close failures, and check a permission against the context held by CommonData.
 */
package com.talvetec.push.util;

import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {

    private static final String TAG = "uupush";

    /**
     * 记录错误日志
     */
    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    /**
     * 关闭输入流，不抛出异常
     */
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                error("关闭输入流时出错", e);
            }
        }
    }

    /**
     * 检查应用（CommonData.context）是否拥有某个权限
     */
    public static boolean checkPermission(String permission) {
        // Reads CommonData.context, which CommonData.init assigns, so call this only after init
        // has run.
        return CommonData.context.checkCallingOrSelfPermission(permission) == PackageManager
                .PERMISSION_GRANTED;
    }
}
