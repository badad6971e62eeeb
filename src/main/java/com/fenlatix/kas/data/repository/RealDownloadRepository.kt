package com.fenlatix.kas.data.repository

import com.fenlatix.kas.data.db.DownloadTaskDao
import com.fenlatix.kas.data.model.DownloadStatus
import com.fenlatix.kas.data.model.DownloadTask
import com.fenlatix.kas.data.model.TaskType
import com.fenlatix.kas.data.remote.AppleStoreClient
import kotlinx.coroutines.CancellationException
import java.io.File

/**
 * 下载仓库：执行任务（必要时先购买，再下载到 downloadDirectory），并把进度写回数据库
 */
class RealDownloadRepository(
    private val downloadTaskDao: DownloadTaskDao,
    private val appleStoreClient: AppleStoreClient,
    private val downloadDirectory: File,
) {
    val tasks = downloadTaskDao.getAll()

    fun observe(id: Long) = downloadTaskDao.observe(id)

    suspend fun add(task: DownloadTask) = downloadTaskDao.insert(task)

    suspend fun setStatus(id: Long, status: DownloadStatus) {
        downloadTaskDao.get(id)?.let { downloadTaskDao.update(it.copy(status = status, speed = "")) }
    }

    suspend fun clearCompleted() = downloadTaskDao.deleteByStatus(DownloadStatus.COMPLETED)

    /** 删除任务及其文件 */
    suspend fun delete(task: DownloadTask) {
        task.localFilePath?.let { File(it).delete() }
        downloadTaskDao.delete(task)
    }

    /** 执行任务直到完成或失败；协程被取消（暂停）时保留已下载的部分 */
    suspend fun run(id: Long) {
        var task = downloadTaskDao.get(id) ?: return
        suspend fun save(t: DownloadTask) = downloadTaskDao.update(t).also { task = t }
        val accounts = task.accountTokens.toList()
        try {
            save(task.copy(status = DownloadStatus.PURCHASING, error = null))
            if (task.taskType == TaskType.PURCHASE_ONLY) {
                val results = accounts.map { (email, token) ->
                    email to (runCatching { appleStoreClient.purchase(token, task.appId) }.exceptionOrNull()?.let { it.message ?: "$it" } ?: "")
                }
                val ok = results.count { it.second.isEmpty() }
                save(task.copy(status = DownloadStatus.COMPLETED, successCount = ok, totalCount = results.size,
                    purchaseResult = "$ok/${results.size}", results = DownloadTask.lines(results)))
                return
            }
            val token = accounts.first().second
            if (!appleStoreClient.detail(token, task.appId).purchased) appleStoreClient.purchase(token, task.appId)
            val file = File(downloadDirectory, "${task.bundleId}_${task.version}.ipa")
            save(task.copy(status = DownloadStatus.DOWNLOADING))
            var time = System.nanoTime()
            var last = file.length()
            appleStoreClient.download(token, task.appId, file) { done, total ->
                val now = System.nanoTime()
                val speed = (done - last) * 1_000_000_000 / maxOf(now - time, 1) / 1024
                time = now
                last = done
                save(task.copy(progress = done.toFloat() / total, downloadedBytes = done, totalBytes = total, speed = "$speed KB/s"))
            }
            save(task.copy(status = DownloadStatus.COMPLETED, progress = 1f, speed = "", localFilePath = file.path))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            save(task.copy(status = DownloadStatus.FAILED, speed = "", error = e.message ?: "$e"))
        }
    }
}
