/*
 * Holds the download list and one coroutine per running task, in jobs, keyed by task id.
 * handleAction maps PAUSE to cancelling that job, OPEN to opening the local file, and every other
 * action to start. selection is Compose-observable state shared with the purchase result screen,
 * and purchaseSelected turns it into a new task.
 */
package com.fenlatix.kas.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenlatix.kas.KasApplication
import com.fenlatix.kas.data.model.DownloadAction
import com.fenlatix.kas.data.model.DownloadStatus
import com.fenlatix.kas.data.model.DownloadTask
import com.fenlatix.kas.data.repository.RealDownloadRepository
import com.fenlatix.kas.ui.screen.OpenLocalFileAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 下载页的 ViewModel：任务列表与任务操作
 */
class DownloadViewModel(private val repository: RealDownloadRepository) : ViewModel() {
    val tasks = repository.tasks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Entries stay after their job ends. start checks isActive, so a finished job is replaced
     * rather than blocking a new one.
     */
    private val jobs = mutableMapOf<Long, Job>()

    /** 采购结果页中选中的账号邮箱 */
    val selection = mutableStateMapOf<String, Boolean>()

    fun task(id: Long) = repository.observe(id)

    fun handleAction(task: DownloadTask, action: DownloadAction) {
        when (action) {
            DownloadAction.PAUSE -> viewModelScope.launch {
                // cancelAndJoin waits for the job to finish before PAUSED is written. A task with
                // no job is still set to PAUSED.
                jobs.remove(task.id)?.cancelAndJoin()
                repository.setStatus(task.id, DownloadStatus.PAUSED)
            }
            DownloadAction.OPEN -> OpenLocalFileAction(KasApplication.getInstance(), task, 0)()
            else -> start(task.id)
        }
    }

    private fun start(id: Long) {
        // A second start while the job is active is ignored, so this view model never runs two
        // coroutines for the same task.
        if (jobs[id]?.isActive != true) jobs[id] = viewModelScope.launch { repository.run(id) }
    }

    fun clearCompleted() = viewModelScope.launch { repository.clearCompleted() }

    fun delete(task: DownloadTask) = viewModelScope.launch { repository.delete(task) }

    /** 用选中的账号再采购一次（新建采购任务） */
    fun purchaseSelected(task: DownloadTask) = viewModelScope.launch {
        // Keeps only the ticked emails. For example, accountTokens {a: t1, b: t2} with selection
        // {b: true} gives [(b, t2)]. Selection is cleared before the new task is stored.
        val chosen = task.accountTokens.filterKeys { selection[it] == true }.toList()
        selection.clear()
        // Setting id to 0 and resetting the counters and results gives a fresh task. The id
        // returned by add is started at once.
        start(repository.add(task.copy(id = 0, accounts = DownloadTask.lines(chosen), status = DownloadStatus.PENDING,
            successCount = 0, totalCount = 0, purchaseResult = null, results = null)))
    }
}
