/*
 * Stores reply records in one SQLite table, keyed by number and send time. Rows written by insert
 * are read back by wasRepliedSince for a per-number check and by recent for a newest-first list,
 * and are removed by prune or clear.
 */
package com.melvenia.app.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ReplyDb(context: Context) : SQLiteOpenHelper(context.applicationContext, "melvenia.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE replies (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "number TEXT NOT NULL, " +
                "source TEXT NOT NULL, " +
                "sent_at INTEGER NOT NULL, " +
                "ok INTEGER NOT NULL)"
        )
        // The composite index matches the number-then-time lookup in wasRepliedSince.
        db.execSQL("CREATE INDEX idx_replies_number ON replies(number, sent_at)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Only successful rows count, and the bound is exclusive, so a row sent exactly at since is
     * ignored.
     */
    fun wasRepliedSince(number: String, since: Long): Boolean =
        readableDatabase.rawQuery(
            "SELECT 1 FROM replies WHERE number = ? AND ok = 1 AND sent_at > $since LIMIT 1",
            arrayOf(number)
        ).use { it.moveToFirst() }

    fun insert(number: String, source: String, sentAt: Long, ok: Boolean) {
        val values = ContentValues().apply {
            put("number", number)
            put("source", source)
            put("sent_at", sentAt)
            put("ok", if (ok) 1 else 0)
        }
        writableDatabase.insert("replies", null, values)
    }

    /**
     * The column reads by position follow the projection order above, and limit becomes the SQL
     * LIMIT clause.
     */
    fun recent(limit: Int): List<ReplyEntry> =
        readableDatabase.query(
            "replies", arrayOf("number", "source", "sent_at", "ok"),
            null, null, null, null, "sent_at DESC", limit.toString()
        ).use { c ->
            buildList {
                while (c.moveToNext()) {
                    add(ReplyEntry(c.getString(0), c.getString(1), c.getLong(2), c.getInt(3) == 1))
                }
            }
        }

    /**
     * The strict less-than keeps a row whose sent_at equals olderThan.
     */
    fun prune(olderThan: Long) {
        writableDatabase.delete("replies", "sent_at < ?", arrayOf(olderThan.toString()))
    }

    fun clear() {
        writableDatabase.delete("replies", null, null)
    }
}
