/*
 * Lists the outcome of a purchase task for each account. PurchaseResultScreen observes the task by
 * id and feeds LazyColumnContent with the keys and map of purchaseResults, the task, and
 * DownloadViewModel.selection. The checkbox rows write to selection, and purchaseResultActions
 * reads it to decide whether its button is enabled and which accounts purchaseSelected uses. While
 * the task is PURCHASING, the checkboxes and the button are both disabled.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.fenlatix.kas.R
import com.fenlatix.kas.data.model.DownloadStatus
import com.fenlatix.kas.data.model.DownloadTask
import com.fenlatix.kas.ui.viewmodel.DownloadViewModel

/**
 * 采购结果页：每个账号一行，由 LazyColumnContent 模式 1 填充
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PurchaseResultScreen(taskId: Long, viewModel: DownloadViewModel, onBack: () -> Unit) {
    // remember keeps one flow per taskId, so recomposition does not subscribe again. Until a task
    // is emitted, or while it is null, the screen returns and draws nothing, not even the top bar.
    val task = remember(taskId) { viewModel.task(taskId) }.collectAsState(null).value ?: return
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.purchase_results)) },
                navigationIcon = { IconButton(onClick = onBack, content = backArrowIcon) },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val results = task.purchaseResults
            // Accounts are listed in the map's own key order. The last argument allows selection
            // only when the status is not PURCHASING.
            LazyColumnContent(results.keys.toList(), results, task, context, viewModel.selection, task.status != DownloadStatus.PURCHASING)(this)
        }
    }
}

@Composable
fun purchaseResultHeader(task: DownloadTask) {
    Column {
        Text(task.trackName, style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.purchase_summary, task.successCount, task.totalCount))
    }
}

/** 用选中的账号重新采购；选择存于 Activity 范围的 DownloadViewModel */
@Composable
fun purchaseResultActions(context: Context, task: DownloadTask) {
    // The cast requires the composition's context to be a ViewModelStoreOwner, such as the hosting
    // activity. The provider returns the instance already stored there, or builds one with the
    // factory.
    val viewModel = ViewModelProvider(context as ViewModelStoreOwner, DownloadViewModelFactory())[DownloadViewModel::class.java]
    // Enabled only outside PURCHASING and when at least one value is true. For example, selection
    // {a: false} keeps the button off.
    Button(
        onClick = { viewModel.purchaseSelected(task) },
        enabled = task.status != DownloadStatus.PURCHASING && viewModel.selection.containsValue(true),
    ) { Text(context.getString(R.string.purchase_selected)) }
}

@Composable
fun purchaseResultTips(context: Context) {
    Text(context.getString(R.string.purchase_tips), style = MaterialTheme.typography.bodySmall)
}

/** 一个账号的采购结果：空原因为成功 */
@Composable
fun purchaseResultPackageItem(item: Any?, statuses: Map<*, *>, context: Context, selection: SnapshotStateMap<*, *>, enabled: Boolean) {
    // statuses must hold a String for item, or the cast throws.
    @Suppress("UNCHECKED_CAST") val selected = selection as SnapshotStateMap<Any?, Boolean>
    val reason = statuses[item] as String
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Unticking stores false rather than removing the key, which is why the button looks for a
        // true value instead of any key.
        Checkbox(checked = selected[item] == true, onCheckedChange = { selected[item] = it }, enabled = enabled)
        Column {
            Text(item.toString())
            // An empty reason shows the purchase_ok text in the primary colour. Any other reason,
            // such as "账号未付款，无法购买", is shown as it is in the error colour.
            Text(
                reason.ifEmpty { context.getString(R.string.purchase_ok) },
                color = if (reason.isEmpty()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
            )
        }
    }
}

@Composable
fun purchaseResultEmpty(context: Context) {
    Text(context.getString(R.string.no_purchase_results))
}
