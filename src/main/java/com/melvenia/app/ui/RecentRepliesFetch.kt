/*
 * Suspending helper that fetches reply entries by calling recent with 30.
 */
package com.melvenia.app.ui

import com.melvenia.app.data.ReplyDb
import com.melvenia.app.data.ReplyEntry

internal suspend fun recentRepliesFetch(db: ReplyDb): List<ReplyEntry> = db.recent(30)
