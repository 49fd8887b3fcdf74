/*
 * One stored log row; Room assigns the id on insert, and the timestamp defaults to creation time.
 */
package com.lorrolio.degrees.app.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.Instant

@Entity
data class Line(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val line: String,
    val timestamp: Instant = Instant.now()
)
