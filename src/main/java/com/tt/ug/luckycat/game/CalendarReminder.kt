/*
 * Keeps one recurring reminder in the device calendar through the CalendarContract content
 * provider. scheduleReminderEvent gets the id of the app's own local calendar from findCalendar,
 * or from createCalendar when there is none. It then inserts the event and an alert row that
 * points at the new event's id. deleteCalendar finds the calendar by the same account selection.
 * Both it and createCalendar write the Calendars table through asSyncAdapter. Every provider
 * exception is caught, logged and returned as false.
 */
package com.tt.ug.luckycat.game

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.util.Log
import java.util.TimeZone

/**
 * Writes the task page's recurring reminder into the device calendar, through CalendarContract:
 * the reminder lives in a local calendar of its own, which deleteCalendar removes together with
 * its events and reminders. Needs READ_CALENDAR and WRITE_CALENDAR.
 */
object CalendarReminder {

    private const val TAG = "CalendarReminder"

    /**
     * Key of every selection in findCalendar and deleteCalendar, and the calendar's owner account;
     * a calendar created under one value is no longer found or deleted once the value changes.
     */
    private const val ACCOUNT_NAME = "luckycat_reminder"
    private const val CALENDAR_NAME = "luckycat_reminder"
    private const val CALENDAR_DISPLAY_NAME = "Task reminder"

    /**
     * Adds an event starting at [startMs] and lasting until [endMs] (both epoch milliseconds),
     * repeating by [rrule] (for example "FREQ=DAILY"), with an alert at its start. Returns false
     * when the calendar, the event or the reminder could not be written.
     */
    fun scheduleReminderEvent(
        ctx: Context,
        title: String,
        description: String?,
        startMs: Long,
        endMs: Long,
        rrule: String
    ): Boolean {
        return try {
            // Existing calendar first, then a new one; when both give null the method returns
            // false before any event is written. If several calendars match, findCalendar takes
            // the first row.
            val calendarId = findCalendar(ctx) ?: createCalendar(ctx) ?: return false
            val event = ContentValues()
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            event.put(CalendarContract.Events.TITLE, title)
            event.put(CalendarContract.Events.DESCRIPTION, description ?: "")
            event.put(CalendarContract.Events.DTSTART, startMs)
            // A recurring event takes a DURATION (RFC 5545), not a DTEND.
            val seconds = if (endMs > startMs) (endMs - startMs) / 1000 else 0L
            // Worked example: startMs 1000 and endMs 61000 give "P60S"; an endMs at or before
            // startMs gives "P0S", a zero-length event.
            event.put(CalendarContract.Events.DURATION, "P${seconds}S")
            event.put(CalendarContract.Events.RRULE, rrule)
            // The RRULE is expanded in the zone the device had when the event was scheduled.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            event.put(CalendarContract.Events.HAS_ALARM, 1)
            val eventUri = ctx.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)
                ?: return false
            val reminder = ContentValues()
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri))
            // Zero minutes fires the alert at the event's start, not before it.
            reminder.put(CalendarContract.Reminders.MINUTES, 0)
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            // If only this insert fails, the event stays in the calendar while the method returns
            // false.
            ctx.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
        } catch (e: Exception) {
            // SecurityException without the permissions, or no calendar provider on the device.
            Log.e(TAG, "schedule reminder failed: ${e.message}")
            false
        }
    }

    /**
     * Removes the reminder calendar, which takes its events and reminders with it. Having nothing
     * to remove is a success.
     */
    fun deleteCalendar(ctx: Context): Boolean {
        return try {
            // The count of deleted rows is ignored, so an absent calendar (zero rows) still ends
            // in true.
            ctx.contentResolver.delete(
                asSyncAdapter(CalendarContract.Calendars.CONTENT_URI),
                "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
                arrayOf(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL)
            )
            true
        } catch (e: Exception) {
            Log.e(TAG, "delete calendar failed: ${e.message}")
            false
        }
    }

    /**
     * Reading needs no sync-adapter flag. use closes the cursor even on the early return. Gives
     * null when nothing matches or the query returns no cursor.
     */
    private fun findCalendar(ctx: Context): Long? {
        ctx.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        }
        return null
    }

    /**
     * Owner access, VISIBLE and SYNC_EVENTS let events be inserted into the calendar and shown.
     * Gives the new row id, or null when the insert is refused.
     */
    private fun createCalendar(ctx: Context): Long? {
        val values = ContentValues()
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED)
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        values.put(CalendarContract.Calendars.VISIBLE, 1)
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        val uri = ctx.contentResolver.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values)
            ?: return null
        return ContentUris.parseId(uri)
    }

    /** Only a sync adapter may add or remove calendars; a local account acts as its own. */
    private fun asSyncAdapter(uri: Uri): Uri {
        // The account parameters must match the calendar's own account for the provider to accept
        // the call as that account's sync adapter.
        return uri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
    }
}
