/*
 * Drives the page bridge's permission, pedometer and calendar methods on Robolectric and checks
 * both each reply and the device state behind it. Each test opens a page through BridgePage and
 * calls a method. call answers at once. post starts the call, and reply reads the answer later.
 * Meanwhile the test plays the system's part: it grants permissions on the application shadow,
 * answers the activity's permission request, feeds step-counter events and serves calendar rows
 * from an in-memory provider. Replies carry a numeric code and a data object, and data checks the
 * code before any field is read.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.CalendarContract;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

import testsupport.BridgePage;
import testsupport.TestSdk;

/** Permission, pedometer and calendar methods on the device's own services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgePage.Recorder.class)
public class DeviceBridgeTest {
    /**
     * The permission the step methods need; the page asks for it as 'activity_recognition', and
     * the permission test expects exactly this name in the activity's request.
     */
    private static final String STEPS = Manifest.permission.ACTIVITY_RECOGNITION;
    /**
     * Both calendar permissions, in the order the refused-calendar test expects the bridge to
     * request them.
     */
    private static final String[] CALENDAR = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    /**
     * Shadow of the test application, used to grant permissions so that the bridge's own checks
     * find them held.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * The whole reply is the failure message, so a wrong code shows what the bridge actually sent;
     * getJSONObject throws when the reply has no data object.
     */
    private static JSONObject data(JSONObject reply, int code) throws Exception {
        assertEquals(reply.toString(), code, reply.getInt("code"));
        return reply.getJSONObject("data");
    }

    /** The page's permission request, once the activity got it. */
    private static PermissionsRequest asked(BridgePage page) throws Exception {
        // The request is made after the bridge call returns, so this polls until the activity
        // shadow has recorded one instead of reading it at once.
        TestSdk.await(() -> shadowOf(page.activity).getLastRequestedPermission() != null);
        return shadowOf(page.activity).getLastRequestedPermission();
    }

    /** Answers the page's permission request as the system does, through the activity. */
    private static String[] answer(BridgePage page, int result) throws Exception {
        PermissionsRequest request = asked(page);
        // Every requested permission gets the same result, e.g. two PERMISSION_DENIED entries for
        // the calendar pair.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Delivered through the activity's own callback, so the bridge hears the answer as it
        // would from the system.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Returns the requested names so a test can check exactly what was asked for.
        return request.requestedPermissions;
    }

    /**
     * Follows one permission from denied to permitted. The first check answers code 1 with status
     * denied. The apply call then waits until the activity's request is answered. Afterwards,
     * check and apply both answer permitted at once.
     */
    @Test
    public void permissionIsCheckedAndAskedForOnTheBrowser() throws Exception {
        BridgePage page = BridgePage.browser();
        String check = "{permission: 'activity_recognition'}";
        assertEquals("denied", data(page.call("luckycatCheckPermission", check), 1).getString("status"));
        String asked = page.post("luckycatApplyPermission", check);
        asked(page);
        // Granted on the application before the answer, so any check the bridge makes after the
        // result, and the later calls, see it held.
        app.grantPermissions(STEPS);
        assertArrayEquals(new String[]{STEPS}, answer(page, PackageManager.PERMISSION_GRANTED));
        assertEquals("permitted", data(page.reply(asked), 1).getString("status"));
        assertEquals("permitted", data(page.call("luckycatCheckPermission", check), 1).getString("status"));
        assertEquals("permitted", data(page.call("luckycatApplyPermission", check), 1).getString("status"));
    }

    /**
     * Covers three ways to fail: a refused system request, a call without a permission argument,
     * and a missing permission config.
     */
    @Test
    public void permissionRefusedOrUnaskable() throws Exception {
        BridgePage page = BridgePage.browser();
        String asked = page.post("luckycatApplyPermission", "{permission: 'android.permission.CAMERA'}");
        answer(page, PackageManager.PERMISSION_DENIED);
        // A refusal still carries a data object, but with code 0 instead of 1.
        assertEquals("denied", data(page.reply(asked), 0).getString("status"));
        assertEquals("permission is null", page.call("luckycatApplyPermission", "{}").getString("message"));
        assertEquals("permission is null", page.call("luckycatCheckPermission", "{}").getString("message"));
        LuckyCatConfigManager config = LuckyCatConfigManager.getInstance();
        ILuckyCatPermissionConfig permissionConfig = config.permissionConfig;
        // With the config cleared, applying answers denied with code 0 even though the system is
        // never asked.
        config.permissionConfig = null;
        try {
            assertEquals("denied", data(page.call("luckycatApplyPermission", "{permission: 'activity_recognition'}"), 0)
                    .getString("status"));
        } finally {
            // The config manager is one shared instance, so the saved config is put back even when
            // the assertion fails; otherwise later tests would run without it.
            config.permissionConfig = permissionConfig;
        }
    }

    /**
     * The pedometer answers in stages. It gives -6 while the permission is missing and -16 with
     * the permission but before an init has found a sensor. It gives 1 once a step counter exists
     * and init has run.
     */
    @Test
    public void pedometerCountsStepsOnTheStepCounter() throws Exception {
        BridgePage page = BridgePage.taskTab();
        JSONObject noPermission = data(page.call("luckycatIsStepCountSupport", "{}"), -6);
        assertEquals(false, noPermission.getBoolean("has_permission"));
        data(page.call("luckycatTryInitPedometerSDK", "{}"), -6);
        app.grantPermissions(STEPS);
        // The init before the grant failed, so the pedometer is still uninitialised until init is
        // called again.
        assertEquals("pedometer not init", data(page.call("luckycatIsStepCountSupport", "{}"), -16).getString("detail_status"));

        // The step counter is added to the sensor manager shadow, so the next init finds a sensor.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(counter);
        JSONObject init = data(page.call("luckycatTryInitPedometerSDK", "{}"), 1);
        assertTrue(init.getBoolean("is_support") && init.getBoolean("is_init") && init.getBoolean("has_permission"));
        assertEquals("pedometer is support", data(page.call("luckycatIsStepCountSupport", "{}"), 1).getString("detail_status"));
        // Registering before any sensor event reports a count of zero.
        assertEquals(0, data(page.call("luckycatRegisterStepListener", "{}"), 1).getInt("count"));

        // The counter reports a running total, and the bridge reports steps since its first
        // reading: 5000 then 5012 give 5012 - 5000 = 12.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5000f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5012f}).build());
        // Events reach the page asynchronously, so the test waits for both before reading the
        // second.
        TestSdk.await(() -> page.events("luckycatCurrentStepChange").size() == 2);
        List<JSONObject> steps = page.events("luckycatCurrentStepChange");
        assertEquals(12, steps.get(1).getJSONObject("data").getInt("count"));
        // Registering again returns the count reached so far rather than starting over at zero.
        assertEquals(12, data(page.call("luckycatRegisterStepListener", "{}"), 1).getInt("count"));
    }

    /**
     * Adding a daily reminder writes an event and one reminder into the provider; unchecking then
     * leaves the calendars table empty.
     */
    @Test
    public void calendarReminderIsAddedAndDeleted() throws Exception {
        // Registers the in-memory provider under the calendar authority, so the bridge's content
        // resolver calls reach it.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        app.grantPermissions(CALENDAR);
        BridgePage page = BridgePage.taskTab();
        JSONObject added = data(page.call("updateCalendarEvent",
                "{data: {checked: true, freq: 'DAILY', title: 'Sign in', start: 1700000000000, end: 1700000600000}}"), 1);
        assertEquals(0, added.getInt("error_code"));
        // The event's duration is end minus start: 1700000600000 - 1700000000000 = 600000 ms,
        // stored as P600S; freq DAILY becomes the rule FREQ=DAILY.
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, new String[]{"title", "rrule", "duration"}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("Sign in", events.getString(0));
            assertEquals("FREQ=DAILY", events.getString(1));
            assertEquals("P600S", events.getString(2));
        }
        assertEquals(1, count(CalendarContract.Reminders.CONTENT_URI));
        // Unchecking needs no other field in data and answers error_code 0.
        assertEquals(0, data(page.call("updateCalendarEvent", "{data: {checked: false}}"), 1).getInt("error_code"));
        assertEquals(0, count(CalendarContract.Calendars.CONTENT_URI));
    }

    /**
     * Without permission, the method requests both calendar permissions. When they are refused, it
     * answers code 0 with error_code -1. A call without a data object is refused with its own
     * message.
     */
    @Test
    public void calendarRefusedWithoutPermissionOrData() throws Exception {
        BridgePage page = BridgePage.taskTab();
        String asked = page.post("updateCalendarEvent", "{data: {checked: true, freq: 'DAILY', title: 'x'}}");
        assertArrayEquals(CALENDAR, answer(page, PackageManager.PERMISSION_DENIED));
        assertEquals(-1, data(page.reply(asked), 0).getInt("error_code"));
        assertEquals("data empty", page.call("updateCalendarEvent", "{}").getString("message"));
    }

    /**
     * Counts every row of the table the uri names, going through the application's content
     * resolver and so through the registered provider.
     */
    private static int count(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The device's calendar provider: its three tables, kept in memory. */
    public static class Calendar extends ContentProvider {
        /**
         * The in-memory database holding the three tables, created in onCreate when Robolectric
         * sets up the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite keep the database in memory, so every provider that is set
            // up starts empty.
            db = SQLiteDatabase.create(null);
            // Columns are untyped, so SQLite takes whatever values the bridge writes; only the
            // columns named here exist, and inserting any other makes insertOrThrow throw.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, calendar_displayName, account_name,"
                    + " account_type, ownerAccount, calendar_color, calendar_access_level, visible, sync_events,"
                    + " calendar_timezone)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart,"
                    + " duration, rrule, eventTimezone, hasAlarm)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment is the table, e.g. the events content uri maps to events.
            // Anything after it, such as an appended id, is ignored, so only the selection filters
            // rows.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insertOrThrow makes a bad insert fail the bridge call instead of quietly returning
            // -1.
            long id = db.insertOrThrow(uri.getPathSegments().get(0), null, values);
            // The query is dropped before the new row id is appended, so the returned uri is the
            // bare table uri plus the id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Same table mapping as query; an id in the path does not limit the delete, only the
            // selection does.
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // As with delete, only the selection limits which rows change.
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // The provider serves no MIME types.
            return null;
        }
    }
}
