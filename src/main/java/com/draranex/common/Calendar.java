/*
 * Turns a JSON event into a row in the device calendar through the calendar content provider. The
 * parsed event is kept in the shared instance; with write access already held it is inserted at
 * once, otherwise a permission request is made and the event stays stored for the no-argument
 * overload. That overload looks up a visible calendar id, then inserts the event with the device's
 * time zone.
 */
package com.draranex.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

/**
 * Adds the web app's events to the device's calendar, asking for calendar access first when the
 * app does not have it yet.
 */
public class Calendar {

    public static final int PERMISSION_REQUEST_CODE = 1;

    private static Calendar calendar;

    private Activity activity;
    private JSONObject event;

    /**
     * Lazily creates the single shared instance; each call replaces its activity, so later inserts
     * run against the activity passed most recently.
     */
    public static synchronized Calendar getInstance(Activity activity) {
        if (calendar == null) {
            calendar = new Calendar();
        }
        calendar.activity = activity;
        return calendar;
    }

    /**
     * Keeps the event {"title", "description", "location", "start", "end"} (start and end in epoch
     * milliseconds) and creates it, or asks for calendar access and creates it once granted.
     */
    public void createCalendarEvent(String json) {
        try {
            event = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("Snap", "Invalid calendar event: " + json);
            event = null;
            return;
        }

        if (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            createCalendarEvent();
        } else {
            // Both permissions are asked for because the insert first reads the calendars table;
            // the request returns at once and the event stays in the field.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Inserts the kept event into the first visible calendar.
     */
    public void createCalendarEvent() {
        if (event == null) {
            Log.e("Snap", "No calendar event to create");
            return;
        }

        long calendarId;
        Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null);
        try {
            // A null or empty cursor means no visible calendar, so nothing is inserted; the early
            // return still runs the finally block that closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                Log.e("Snap", "No calendar found for the event");
                return;
            }
            // Column 0 is _ID, the only projected column; with no sort order, the first row is
            // whichever calendar the provider lists first.
            calendarId = cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            ContentValues values = new ContentValues();
            // start and end are required: getLong throws when either is missing, which skips the
            // insert, while optString gives empty text for a missing title, description or
            // location.
            values.put(CalendarContract.Events.DTSTART, event.getLong("start"));
            values.put(CalendarContract.Events.DTEND, event.getLong("end"));
            values.put(CalendarContract.Events.TITLE, event.optString("title"));
            values.put(CalendarContract.Events.DESCRIPTION, event.optString("description"));
            values.put(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        } catch (JSONException e) {
            Log.e("Snap", "Invalid calendar event: " + event);
        }
    }
}
