/*
 * Acts as a function object that fills a LazyListScope with one of two layouts. The secondary
 * constructor used at creation picks the layout. Mode 0, from the AppPackage constructor, lays out
 * a product detail page. Mode 1, from the DownloadTask constructor, lays out a purchase result
 * page. Arguments are stored in loosely typed fields and cast back in invoke according to mode,
 * and the fixed pairing in each constructor is what keeps those casts matching.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.data.model.DownloadTask

/**
 * In mode 1 the fields hold other roles: payload is the status map, action is the task, and state
 * is the selection map.
 */
internal class LazyColumnContent private constructor(
    private val mode: Int,
    private val payload: Any,
    private val action: Any,
    private val enabled: Boolean,
    private val items: List<*>,
    private val state: Any,
    private val context: Context,
) : (LazyListScope) -> Unit {
    constructor(
        payload: AppPackage,
        action: () -> Unit,
        enabled: Boolean,
        items: List<VersionHistoryItem>,
        state: () -> Unit,
        context: Context,
    ) : this(0, payload, action, enabled, items, state, context)

    constructor(
        items: List<*>,
        statuses: Map<*, *>,
        task: DownloadTask,
        context: Context,
        selection: SnapshotStateMap<*, *>,
        enabled: Boolean,
    ) : this(1, statuses, task, enabled, items, selection, context)

    /**
     * The unchecked casts are valid because each mode value is set only by the constructor that
     * supplies the matching types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyListScope: LazyListScope) {
        when (mode) {
            0 -> {
                val appPackage = payload as AppPackage
                val onAction = action as () -> Unit
                val versionItems = items as List<VersionHistoryItem>
                val onState = state as () -> Unit
                // Sections are added in a fixed order, which is the order they scroll in.
                lazyListScope.item { appHeaderSection(appPackage) }
                lazyListScope.item {
                    accountActionSection(onAction, enabled, versionItems, onState, context)
                }
                lazyListScope.item { descriptionSection(appPackage) }
                lazyListScope.item { infoSection(appPackage) }
                lazyListScope.item { ratingSection(appPackage) }
                lazyListScope.item { screenshotsSection(appPackage) }
                // The release notes section is added only when notes are non-null.
                appPackage.releaseNotes?.let { notes ->
                    lazyListScope.item { releaseNotesSection(notes) }
                }
            }

            else -> {
                val task = action as DownloadTask
                lazyListScope.item { purchaseResultHeader(task) }
                lazyListScope.item { purchaseResultActions(context, task) }
                lazyListScope.item { purchaseResultTips(context) }
                val statuses = payload as Map<*, *>
                val selection = state as SnapshotStateMap<*, *>
                // Adds one row per element of items, each row getting the shared status map and
                // selection map.
                lazyListScope.items(items) { item ->
                    purchaseResultPackageItem(item, statuses, context, selection, enabled)
                }
                // 没有任何结果时显示空状态
                if (statuses.isEmpty() && items.isEmpty()) {
                    lazyListScope.item { purchaseResultEmpty(context) }
                }
            }
        }
    }
}
