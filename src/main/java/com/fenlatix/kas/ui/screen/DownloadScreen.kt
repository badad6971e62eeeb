/*
 * Renders the download list as a Compose screen. DownloadScreen collects the view model's task
 * flow and shows either an empty-state message or one card per task, sending button presses to the
 * view model's handleAction. Each card (DownloadTaskItem) sends a tap to the result callback when
 * the task has purchase results, and to the plain click callback otherwise. DownloadActionButton
 * picks one control per status, and getStatusText builds the status line, with separate wording
 * for purchase-only tasks and download tasks. Nothing is held locally; each recomposition reads
 * everything from the current DownloadTask values.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.fenlatix.kas.R
import com.fenlatix.kas.data.model.DownloadAction
import com.fenlatix.kas.data.model.DownloadStatus
import com.fenlatix.kas.data.model.DownloadTask
import com.fenlatix.kas.data.model.TaskType
import com.fenlatix.kas.ui.viewmodel.DownloadViewModel

/**
 * 下载管理页面
 * 显示所有下载任务
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadScreen(
    onAction: (Long) -> Unit = {},
    onResultClick: (Long) -> Unit = {},
    viewModel: DownloadViewModel = viewModel(factory = DownloadViewModelFactory())
) {
    // The context is used only to resolve string resources with getString, here and in the child
    // composables.
    val context = LocalContext.current
    // collectAsState turns the view model's flow into Compose state, so each new list it emits
    // recomposes the title count, the empty check and the rows.
    val tasks by viewModel.tasks.collectAsState()

    // The title counts only tasks whose status is DOWNLOADING, so with two downloading, one
    // purchasing and one paused the title receives 2.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(context.getString(R.string.downloading, tasks.count { it.status == DownloadStatus.DOWNLOADING }))
                },
                actions = {
                    IconButton(onClick = { viewModel.clearCompleted() }) {
                        // The delete button defers entirely to clearCompleted; which tasks it
                        // removes is decided in the view model, not here.
                        Icon(Icons.Default.Delete, context.getString(R.string.clear_completed))
                    }
                }
            )
        }
    ) { paddingValues ->
        if (tasks.isEmpty()) {
            // 空状态
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                // This branch is shown only when the collected list is empty.
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        Icons.Default.Download,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = context.getString(R.string.no_downloads),
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = context.getString(R.string.add_from_queue),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        } else {
            // LazyColumn composes only the rows currently on screen, so long task lists do not
            // build every card at once.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each row's lambdas capture that row's task, so handleAction receives the task
                // object from the list that was current when the row was composed.
                items(tasks) { task ->
                    DownloadTaskItem(
                        task = task,
                        onAction = { action ->
                            viewModel.handleAction(task, action)
                        },
                        onClick = {
                            onAction(task.id)
                        },
                        onResultClick = {
                            if (task.hasPurchaseResults()) {
                                // This guard means a result tap on a task without purchase results
                                // does nothing, even though the row also checks hasPurchaseResults
                                // before calling it.
                                onResultClick(task.id)
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * 下载任务项
 */
@Composable
private fun DownloadTaskItem(
    task: DownloadTask,
    onAction: (DownloadAction) -> Unit,
    onClick: () -> Unit,
    onResultClick: () -> Unit = {}
) {
    val context = LocalContext.current

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Tasks that have purchase results open their results. All others call onClick,
                // which DownloadScreen turns into its onAction callback with the task id.
                if (task.hasPurchaseResults()) {
                    onResultClick()
                } else {
                    onClick()
                }
            }
    ) {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // 封面
                AsyncImage(
                    model = task.artworkUrl100,
                    contentDescription = task.trackName,
                    modifier = Modifier.size(60.dp),
                    contentScale = ContentScale.Crop
                )

                // 信息
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    // Name and artist are cut to one line with an ellipsis, so long titles do not
                    // make the card taller.
                    Text(
                        text = task.trackName,
                        style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Text(
                        text = task.artistName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    // 任务类型标签
                    if (task.taskType == TaskType.PURCHASE_ONLY) {
                        Text(
                            text = context.getString(R.string.task_type_purchase_only),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.tertiary
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                    }

                    // 状态文本
                    if (task.hasPurchaseResults()) {
                        // When purchase results exist, the status text is itself clickable and
                        // uses the same result callback as the card. It is always drawn in the
                        // primary colour, whatever the status.
                        Text(
                            text = getStatusText(context, task),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.clickable { onResultClick() }
                        )
                    } else {
                        // Without purchase results, the colour follows the status: active states
                        // use primary, completed uses tertiary, failed uses error, and pending,
                        // paused or cancelled fall to onSurfaceVariant.
                        Text(
                            text = getStatusText(context, task),
                            style = MaterialTheme.typography.bodySmall,
                            color = when (task.status) {
                                DownloadStatus.DOWNLOADING,
                                DownloadStatus.PURCHASING -> MaterialTheme.colorScheme.primary
                                DownloadStatus.COMPLETED -> MaterialTheme.colorScheme.tertiary
                                DownloadStatus.FAILED -> MaterialTheme.colorScheme.error
                                else -> MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                    }
                }

                // 操作按钮
                DownloadActionButton(task, onAction)
            }

            // 进度条（仅下载任务显示）
            if (task.taskType == TaskType.DOWNLOAD &&
                (task.status == DownloadStatus.DOWNLOADING || task.status == DownloadStatus.PAUSED)
            ) {
                // The bar appears only for DOWNLOAD tasks that are downloading or paused, so a
                // paused task keeps showing how far it got. task.progress is passed straight
                // through as the indicator's fraction, where 1 is full.
                Spacer(modifier = Modifier.height(8.dp))
                LinearProgressIndicator(
                    progress = task.progress,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * 操作按钮
 */
@Composable
private fun DownloadActionButton(
    task: DownloadTask,
    onAction: (DownloadAction) -> Unit
) {
    val context = LocalContext.current

    // Each status maps to exactly one control. PURCHASING shows a spinner with no button, so no
    // action can be sent while a purchase is running.
    when (task.status) {
        DownloadStatus.PENDING -> {
            // A pending task gets a play button that sends START.
            IconButton(onClick = { onAction(DownloadAction.START) }) {
                Icon(Icons.Default.PlayArrow, context.getString(R.string.start))
            }
        }
        DownloadStatus.PURCHASING -> {
            // The 24dp spinner with a 2dp stroke roughly matches the size of the icon buttons in
            // the other branches.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
        }
        DownloadStatus.DOWNLOADING -> {
            // While downloading, the button sends PAUSE.
            IconButton(onClick = { onAction(DownloadAction.PAUSE) }) {
                Icon(Icons.Default.Pause, context.getString(R.string.pause))
            }
        }
        DownloadStatus.PAUSED -> {
            // A paused task shows the same play icon as pending but sends RESUME instead of START.
            IconButton(onClick = { onAction(DownloadAction.RESUME) }) {
                Icon(Icons.Default.PlayArrow, context.getString(R.string.resume))
            }
        }
        DownloadStatus.COMPLETED -> {
            // For a completed task, the check icon is a button that sends OPEN.
            IconButton(onClick = { onAction(DownloadAction.OPEN) }) {
                Icon(Icons.Default.CheckCircle, context.getString(R.string.completed))
            }
        }
        DownloadStatus.FAILED -> {
            // FAILED and CANCELLED both show a refresh icon that sends RETRY, so the view model
            // receives the same action for both.
            IconButton(onClick = { onAction(DownloadAction.RETRY) }) {
                Icon(Icons.Default.Refresh, context.getString(R.string.retry))
            }
        }
        DownloadStatus.CANCELLED -> {
            IconButton(onClick = { onAction(DownloadAction.RETRY) }) {
                Icon(Icons.Default.Refresh, context.getString(R.string.retry))
            }
        }
    }
}

/**
 * 获取状态文本
 */
private fun getStatusText(context: Context, task: DownloadTask): String {
    // 采购任务的状态文本
    if (task.taskType == TaskType.PURCHASE_ONLY) {
        // Purchase-only tasks return from this branch. DOWNLOADING and PAUSED have no case of
        // their own here and fall to the queued text.
        return when (task.status) {
            DownloadStatus.PENDING -> context.getString(R.string.status_pending)
            DownloadStatus.PURCHASING -> context.getString(R.string.status_purchasing)
            DownloadStatus.COMPLETED -> {
                // The check on totalCount prevents division by zero. The percent uses integer
                // division and truncates, so 7 successes out of 9 gives 7*100/9 = 77.
                if (task.totalCount > 0) {
                    val percent = task.successCount * 100 / task.totalCount
                    context.getString(R.string.purchase_progress, task.successCount, task.totalCount, percent)
                } else {
                    // When there are no counts, any stored purchaseResult text is shown as it is,
                    // and the generic completed string is used only when it is null.
                    task.purchaseResult ?: context.getString(R.string.status_completed)
                }
            }
            // A stored error message takes precedence over the generic failure text.
            DownloadStatus.FAILED -> task.error ?: context.getString(R.string.task_failed)
            DownloadStatus.CANCELLED -> context.getString(R.string.status_cancelled)
            else -> context.getString(R.string.status_queued)
        }
    }

    // 下载任务的状态文本
    return when (task.status) {
        // This when is used as an expression with no else, so its seven branches must cover every
        // DownloadStatus. A new status would need a branch here to compile. Unlike purchase-only
        // tasks, a pending download reads as queued.
        DownloadStatus.PENDING -> context.getString(R.string.status_queued)
        DownloadStatus.PURCHASING -> context.getString(R.string.status_purchasing)
        DownloadStatus.DOWNLOADING -> {
            // During download, the speed is added after the progress text with one space between
            // them, and only when it is non-empty. Otherwise the progress text is shown alone.
            if (task.speed.isNotEmpty()) {
                "${task.progressText} ${task.speed}"
            } else {
                task.progressText
            }
        }
        DownloadStatus.PAUSED -> context.getString(R.string.status_paused)
        DownloadStatus.COMPLETED -> context.getString(R.string.status_downloaded)
        // As with purchases, the task's own error text wins. The fallback here is status_failed
        // rather than task_failed.
        DownloadStatus.FAILED -> task.error ?: context.getString(R.string.status_failed)
        DownloadStatus.CANCELLED -> context.getString(R.string.status_cancelled)
    }
}
