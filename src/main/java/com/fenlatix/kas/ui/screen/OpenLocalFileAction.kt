/*
 * Opens a download task's local file when invoked. Kind 0 passes the nullable path through. Any
 * other kind asserts the path is non-null and throws NullPointerException if it is null.
 */
package com.fenlatix.kas.ui.screen

import android.content.Context
import com.fenlatix.kas.data.model.DownloadTask

internal class OpenLocalFileAction(
    private val context: Context,
    private val task: DownloadTask,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> openLocalFile(context, task.localFilePath)
            else -> openLocalFile(context, task.localFilePath!!)
        }
    }
}
