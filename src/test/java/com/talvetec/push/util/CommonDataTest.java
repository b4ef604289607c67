/*
 * Robolectric tests of CommonData's static setup. Before each test, setUp installs package info
 * with version 2.1 and code 21, then resets the static fields by reflection. The tests then check
 * that init fills the default header and loads the push-alert map only once, that setPreference
 * writes only after init, and that resetPushAlertPreference replaces the stored alert entries.
 */
package com.talvetec.push.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonDataTest {

    private Application app;

    /** Robolectric keeps CommonData's static state: undo init before each test. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "2.1";
        info.versionCode = 21;
        shadowOf(app.getPackageManager()).installPackage(info);
        // With init left true, the next CommonData.init call runs again, and setPreference returns
        // false until it does.
        setStatic("init", true);
        setStatic("sharedPreferences", null);
        // defaultHeader survives between tests, and a device id is only added under some
        // conditions, so a stale did would break the absence checks.
        CommonData.defaultHeader.remove("did");
    }

    /**
     * Writes a private static field by reflection, so the target object is null.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = CommonData.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Application.MODE_PRIVATE);
    }

    @Test
    public void assetEntriesAreInDefaultHeader() {
        // No init call is made here, so these entries are already present before initialization.
        assertEquals("demo", CommonData.defaultHeader.get("appkey"));
        assertEquals("test", CommonData.defaultHeader.get("channel"));
    }

    @Test
    public void initFillsHeaderAndLoadsPushAlertsOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
        prefs("uupushalert").edit().putString("news", "on").commit();

        CommonData.init(app);
        // This second call uses a different context and must be ignored, so context stays app and
        // the alert map is not reloaded.
        CommonData.init(new ContextWrapper(app));

        assertSame(app, CommonData.context);
        assertEquals("imei-1", CommonData.defaultHeader.get("did"));
        assertEquals("2.1", CommonData.defaultHeader.get("svn"));
        // The integer versionCode 21 is stored in the header as the string "21".
        assertEquals("21", CommonData.defaultHeader.get("svc"));
        assertEquals("1", CommonData.defaultHeader.get("pav"));
        assertEquals(Collections.singletonMap("news", "on"), CommonData.pushAlertPreference);
    }

    @Test
    public void initAddsNoDeviceIdUnlessPermittedAndKnown() throws Exception {
        CommonData.init(app);

        // The permission has not been granted yet, so no did is expected.
        assertFalse(CommonUtil.checkPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(CommonData.defaultHeader.containsKey("did"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Re-arms init so the call below runs with the permission now granted.
        setStatic("init", true);
        CommonData.init(app);
        // The permission is granted but no device id was set on the TelephonyManager, so did is
        // still omitted.
        assertFalse(CommonData.defaultHeader.containsKey("did"));
    }

    @Test
    public void setPreferenceWritesOnlyAfterInit() {
        assertFalse(CommonData.setPreference("token", "early"));
        assertNull(prefs("uupush").getString("token", null));

        CommonData.init(app);

        assertTrue(CommonData.setPreference("token", "abc"));
        assertEquals("abc", prefs("uupush").getString("token", null));
    }

    @Test
    public void resetPushAlertPreferenceReplacesStoredEntries() {
        prefs("uupushalert").edit().putString("old", "on").commit();
        Map<String, String> map = Collections.singletonMap("news", "off");

        // Takes the context directly and works without init; the stale "old" key must not survive.
        assertTrue(CommonData.resetPushAlertPreference(app, map));

        assertEquals(map, prefs("uupushalert").getAll());
        // Not a copy: the exact map passed in becomes the in-memory preference.
        assertSame(map, CommonData.pushAlertPreference);
    }
}
