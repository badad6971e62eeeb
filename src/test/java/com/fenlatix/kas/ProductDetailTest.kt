/*
 * Drives the product detail page through the UI against the store stub. It covers opening a page
 * by App ID and country, showing rating and release notes only when the catalogue has them,
 * retrying after a failed lookup, and choosing the get action by how many accounts exist. Steps
 * wait on visible text before asserting, and tasks() checks the resulting download rows directly
 * in the database.
 */
package com.fenlatix.kas

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fenlatix.kas.data.model.TaskType
import com.fenlatix.kas.stubs.StoreStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductDetailTest : AppTest() {
    /**
     * Blocks for the first value the DAO's task flow emits, which is the set of rows stored at
     * that moment.
     */
    private fun tasks() = runBlocking { app.database.downloadTaskDao().getAll().first() }

    @Test
    fun appIdAndCountryOpenTheProductPage() {
        click("搜索")
        click("打开应用详情")
        assertTrue(shown("App ID"))
        rule.onNodeWithText("App ID").performTextInput("100002")
        rule.onNodeWithText("国家代码", substring = true).performTextInput("cn")
        click("打开应用详情")
        // 100002 只在 us 上架：cn 查不到，说明国家已传给商店
        waitFor("未找到该应用")
        rule.onNodeWithContentDescription("返回").performClick()
        open("100002")
        waitFor("晴雨表")
    }

    @Test
    fun pageShowsRatingAndReleaseNotesOnlyWhenPresent() {
        open("100001")
        waitFor("Example Labs")
        listOf("4.6", "1280 个评分", "新版本特性", "修复同步问题", "版本 2.0.0").forEach { assertTrue(it, shown(it)) }
        rule.onNodeWithContentDescription("返回").performClick()
        open("100002")
        waitFor("Sky Studio")
        assertTrue(shown("4.8"))
        assertFalse(shown("新版本特性"))
    }

    @Test
    fun errorPanelRetryLooksUpAgain() {
        open("999")
        waitFor("未找到该应用")
        rule.onNodeWithContentDescription("返回").performClick()
        // A stub that is started and stopped at once leaves a URL with nothing listening, so the
        // lookup fails with a connection error and the retry panel shows instead of the not-found
        // message.
        setStore(StoreStub().start().apply { stop() }.url)
        open("100001")
        waitFor("重试")
        setStore(stub.url)
        click("重试")
        waitFor("Example Labs")
    }

    @Test
    fun accountActionDependsOnHowManyAccounts() {
        open("100001")
        waitFor("Example Labs")
        click("获取")
        waitFor("没有可用的账号")
        click("确定")
        account("one@x.com")
        click("获取")
        waitFor("已添加到下载列表")
        rule.waitUntil { tasks().isNotEmpty() }
        // With one account, the single DOWNLOAD task's accounts text begins with that email and
        // runs up to its first tab.
        assertEquals(TaskType.DOWNLOAD to "one@x.com", tasks().single().let { it.taskType to it.accounts.substringBefore('\t') })
        account("two@x.com")
        rule.onNodeWithContentDescription("返回").performClick()
        open("100001")
        waitFor("Example Labs")
        click("获取")
        waitFor("选择账号")
        click("用全部账号采购")
        rule.waitUntil { tasks().size == 2 }
        // With two accounts, buying for all of them adds a PURCHASE_ONLY task whose accounts text
        // has one line per account.
        assertEquals(TaskType.PURCHASE_ONLY, tasks().first().taskType)
        assertEquals(2, tasks().first().accounts.lines().size)
    }
}
