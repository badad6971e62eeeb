/*
 * Tests downloads end to end through the UI against the stub store: queueing from the detail page,
 * then starting, pausing, resuming, opening, clearing, deleting, and a purchase-only run. queued
 * counts the tasks added in the current test. The number of nodes described as "开始" is the sync
 * point for queue and startAll. paid marks an account as paid in the stub.
 */
package com.fenlatix.kas

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class DownloadsTest : AppTest() {
    /**
     * Takes the first row of the DAO's first emission, in whatever order the DAO returns rows.
     */
    private fun task() = runBlocking { app.database.downloadTaskDao().getAll().first() }.first()

    private fun paid(email: String) = account(email).also { stub.paid += email }

    private var queued = 0

    private fun startButtons() = rule.onAllNodesWithContentDescription("开始")

    /** 在商品页点“获取”（多个账号时在对话框中点 choice），再到下载页等任务出现 */
    private fun queue(appId: String, choice: String? = null) {
        open(appId)
        waitFor("获取")
        click("获取")
        // With more than one account a chooser opens, and choice is tapped there; it can be an
        // email or the purchase-all button.
        choice?.let { waitFor("选择账号"); click(it) }
        click("下载")
        // Waits until there is one more start button than before, then counts the task.
        rule.waitUntil(10_000) { startButtons().fetchSemanticsNodes().size == queued + 1 }
        queued++
    }

    /**
     * Taps the first start button queued times and waits for the count to drop by one each time.
     * With queued = 2, it waits for 1 and then for 0.
     */
    private fun startAll() = repeat(queued) { started ->
        startButtons()[0].performClick()
        rule.waitUntil(10_000) { startButtons().fetchSemanticsNodes().size == queued - started - 1 }
    }

    @Test
    fun paidDownloadCompletesUnpaidFailsAndClearKeepsFailed() {
        account("free@x.com")
        queue("100002")
        paid("paid@x.com")
        queue("100003", "paid@x.com")
        startAll()
        waitFor("已下载")
        waitFor("账号未付款，无法购买")
        // The file of task() must have exactly the asserted length.
        assertEquals(786432L, File(task().localFilePath!!).length())
        rule.onNodeWithContentDescription("清除已完成").performClick()
        rule.waitUntil { !shown("已下载") }
        // Clearing completed tasks removes the finished row but keeps the failed one.
        assertTrue(shown("账号未付款，无法购买"))
    }

    @Test
    fun pauseKeepsPartialFileResumeCompletesThenOpenAndDelete() {
        paid("paid@x.com")
        queue("100001")
        startAll()
        waitFor(" MB / ")
        rule.onNodeWithContentDescription("暂停").performClick()
        waitFor("已暂停")
        val file = File(app.getExternalFilesDir(null), "downloads/com.example.notes_2.1.0.ipa")
        // The paused file is partial: at least 1 byte, and smaller than the full size checked
        // after resuming.
        assertTrue(file.length() in 1 until 1048576)
        rule.onNodeWithContentDescription("继续").performClick()
        waitFor("已下载")
        assertEquals(1048576L, file.length())
        rule.onNodeWithContentDescription("已完成").performClick()
        val view = shadowOf(app).nextStartedActivity
        // Tapping the completed icon starts an ACTION_VIEW intent with a content URI.
        assertEquals(Intent.ACTION_VIEW to "content", view.action to view.data!!.scheme)
        click("随手记")
        waitFor(file.path)
        rule.onNodeWithContentDescription("删除").performClick()
        waitFor("暂无下载任务")
        // Deleting removes both the list row and the file.
        assertFalse(file.exists())
    }

    @Test
    fun openWithoutFileShowsMessage() {
        paid("paid@x.com")
        queue("100002")
        startAll()
        waitFor("已下载")
        File(task().localFilePath!!).delete()
        rule.onNodeWithContentDescription("已完成").performClick()
        // Opening after the file has been deleted shows a toast instead of starting an intent.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun purchaseOnlyTaskCountsResultsAndListsEachAccount() {
        account("free@x.com")
        paid("paid@x.com")
        queue("100001", "用全部账号采购")
        startAll()
        // One of the two accounts succeeds, so the summary reads 1/2 (50%). Tapping it opens the
        // results for each account.
        waitFor("已完成 1/2 (50%)")
        click("已完成 1/2 (50%)")
        waitFor("采购结果")
        listOf("free@x.com", "账号未付款，无法购买", "paid@x.com", "采购成功").forEach { assertTrue(it, shown(it)) }
    }
}
