package com.fenlatix.kas.data.model

import com.fenlatix.kas.ui.screen.VersionHistoryItem

/**
 * 商店中的应用（查询结果）
 */
data class AppPackage(
    val trackId: String,
    val bundleId: String,
    val trackName: String,
    val artistName: String,
    val artworkUrl100: String?,
    val version: String,
    val description: String,
    val fileSizeBytes: Long,
    val releaseNotes: String?,
    val averageUserRating: Float?,
    val userRatingCount: Int?,
    val contentRating: String?,
    val screenshotUrls: List<String>,
    val versions: List<VersionHistoryItem>,
)
