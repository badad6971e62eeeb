package com.fenlatix.kas.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

enum class DownloadStatus { PENDING, PURCHASING, DOWNLOADING, PAUSED, COMPLETED, FAILED, CANCELLED }

enum class DownloadAction { START, PAUSE, RESUME, OPEN, RETRY }

enum class TaskType { DOWNLOAD, PURCHASE_ONLY }

/**
 * 下载或采购任务。accounts 每行为“邮箱\t令牌”；results 每行为“邮箱\t失败原因”，成功时原因为空。
 */
@Entity(tableName = "download_tasks")
data class DownloadTask(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val taskType: TaskType,
    val appId: String,
    val bundleId: String,
    val version: String,
    val trackName: String,
    val artistName: String,
    val artworkUrl100: String?,
    val accounts: String,
    val status: DownloadStatus = DownloadStatus.PENDING,
    val progress: Float = 0f,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val speed: String = "",
    val error: String? = null,
    val localFilePath: String? = null,
    val successCount: Int = 0,
    val totalCount: Int = 0,
    val purchaseResult: String? = null,
    val results: String? = null,
) {
    val progressText get() = "${mb(downloadedBytes)} / ${mb(totalBytes)}"

    /** 账号邮箱到令牌的映射 */
    val accountTokens get() = pairs(accounts)

    /** 账号邮箱到采购结果（空串为成功）的映射 */
    val purchaseResults get() = pairs(results.orEmpty())

    fun hasPurchaseResults() = purchaseResults.isNotEmpty()

    companion object {
        fun mb(bytes: Long) = "%.1f MB".format(bytes / 1048576f)

        /** 写成 accounts / results 的行格式 */
        fun lines(pairs: Iterable<Pair<String, String>>) = pairs.joinToString("\n") { "${it.first}\t${it.second}" }

        private fun pairs(text: String) =
            text.lines().filter { it.isNotEmpty() }.associate { it.substringBefore('\t') to it.substringAfter('\t') }
    }
}
