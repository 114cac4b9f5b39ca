/*
 * Copies a stream into a file under the app's files directory and keeps, in a named key-value
 * store, a JSON record of each cached file's path and cache time under the record's key. Reading a
 * record returns null unless it names an existing file with a positive cache time.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

@Suppress("unused")
object HtmlCacheStore {

    private const val TAG = "HtmlPool"
    private const val RECORDS_SP_NAME = "pangrowth_luckycat_html_records"

    private fun writeFile(fileName: String, inputStream: InputStream): String {
        val context = LuckyCatConfigManager.getInstance().context
        val rootDir = File(context.filesDir.absoluteFile.toString() + "/pangrowth_luckycat")
        val file = File(rootDir.absolutePath + "/" + fileName)
        if (!rootDir.exists()) {
            // mkdir creates only this one level; its parent is the app files directory.
            rootDir.mkdir()
        }
        if (file.exists()) {
            // Any earlier file of the same name is removed, so the stream's content replaces it
            // entirely.
            file.delete()
        }
        val fileOutputStream = FileOutputStream(file.absolutePath)
        val buffer = ByteArray(2048)
        var count = inputStream.read(buffer)
        // read returns -1 at end of stream, ending the loop; the input stream is left open for the
        // caller to close.
        while (count >= 0) {
            fileOutputStream.write(buffer, 0, count)
            count = inputStream.read(buffer)
        }
        fileOutputStream.close()
        return file.absolutePath
    }

    private fun saveRecord(record: HtmlCacheRecord) {
        val context = LuckyCatConfigManager.getInstance().context
        val prefs = KeyValueStore.getInstanceByName(context, RECORDS_SP_NAME)
        val json = JSONObject().apply {
            put("filePath", record.filePath)
            put("cacheTime", record.cacheTime)
        }
        // A later record with the same key overwrites the earlier one.
        prefs.putString(record.key, json.toString())
    }

    private fun loadRecord(key: String): HtmlCacheRecord? {
        val context = LuckyCatConfigManager.getInstance().context
        val prefs = KeyValueStore.getInstanceByName(context, RECORDS_SP_NAME)
        // A missing or blank entry means no record.
        val raw = prefs.getString(key, "")?.takeIf { it.isNotBlank() } ?: return null
        val json = JSONObject(raw)
        val filePath = json.optString("filePath")
        val cacheTime = json.optLong("cacheTime")
        // optString yields an empty string and optLong yields 0 for missing fields, so an
        // incomplete record, or one whose file is gone, counts as absent.
        if (filePath.isNotEmpty() && cacheTime > 0 && File(filePath).exists()) {
            return HtmlCacheRecord(
                key = key,
                filePath = filePath,
                cacheTime = cacheTime
            )
        }
        return null
    }
}
