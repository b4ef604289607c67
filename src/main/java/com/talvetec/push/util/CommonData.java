/*
 * Holds process-wide push settings as static state. A static initializer loads default header
 * properties from a bundled resource. The first init call adds the context, connectivity service,
 * device ID, app version and protocol version, and caches the push-alert preferences.
 * setPreference and resetPushAlertPreference write to two private preference stores, and
 * setPreference returns false until init has run.
 */
package com.talvetec.push.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class CommonData {

    private static final String VERSION = "1";
    /**
     * True until the first init finishes, so later init calls with another context change nothing.
     */
    private static boolean init = true;
    public static PackageInfo packageInfo;
    public static Context context;
    private static SharedPreferences sharedPreferences = null;
    static ConnectivityManager connectivityManager = null;
    public static Properties defaultHeader = new Properties();
    public static Map<String, String> pushAlertPreference;

    static {
        InputStream in = null;
        try {
            in = CommonData.class.getResourceAsStream("/assets/uuspread");
            // A missing resource leaves the headers empty instead of failing class loading.
            if (in != null) {
                defaultHeader.load(in);
            }
        } catch (IOException e) {
            CommonUtil.error("读取uuspread文件时出错", e);
        } finally {
            CommonUtil.closeInputStream(in);
        }

    }

    /**
     * 初始化CommonData
     */
    public static synchronized void init(Context context) {
        if (init) {
            CommonData.context = context;
            connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            sharedPreferences = getSharedPreferences(context);
            // Even after this check, getDeviceId may still throw SecurityException, which is
            // swallowed and leaves "did" unset.
            if (CommonUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                        .TELEPHONY_SERVICE);
                try {
                    String did = telephonyManager.getDeviceId();
                    // Properties is a Hashtable and rejects null values, so a null ID has to be
                    // skipped.
                    if (did != null) {
                        defaultHeader.put("did", did);
                    }
                } catch (SecurityException e) {
                }
            }
            try {
                // If the lookup fails, packageInfo stays null and "svn" and "svc" are not set.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                defaultHeader.put("svn", packageInfo.versionName);
                defaultHeader.put("svc", String.valueOf(packageInfo.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
            }
            defaultHeader.put("pav", VERSION);
            pushAlertPreference = (Map<String, String>) getPushAlertSharedPreferences(context).getAll();
            init = false;
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("uupush", Context.MODE_PRIVATE);
    }

    /**
     * 修改sharePreferences的某个key的值
     */
    public static synchronized boolean setPreference(String key, String value) {
        // Returns false before init, or when the synchronous commit fails.
        return sharedPreferences != null &&
                sharedPreferences.edit().putString(key, value).commit();
    }

    private static SharedPreferences getPushAlertSharedPreferences(Context context) {
        return context.getSharedPreferences("uupushalert", Context.MODE_PRIVATE);
    }

    /**
     * 重置pushalert sharePreferences的内容
     */
    public static synchronized boolean resetPushAlertPreference(Context context, Map<String, String>
            preferenceMap) {
        // The clear is applied before the puts on commit, so the store ends up holding exactly the
        // map's entries.
        SharedPreferences.Editor editor = getPushAlertSharedPreferences(context).edit().clear();
        for (Map.Entry<String, String> entry : preferenceMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        boolean committed = editor.commit();
        // The cache is only replaced when the commit succeeds. It holds the caller's map by
        // reference, so later edits to that map show through pushAlertPreference.
        if (committed) {
            pushAlertPreference = preferenceMap;
        }
        return committed;
    }

}
