/*
 * Base class for UI tests. Each test launches MainActivity under Robolectric, starts a fresh
 * StoreStub, points the store_url preference at it before the test body runs, and stops it
 * afterwards. Helpers wrap text lookups, clicks, 10-second waits, opening an app by ID, and
 * inserting signed-in accounts.
 */
package com.fenlatix.kas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.stubs.StoreStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 界面测试的基类：启动 MainActivity，商店设置指向本机的替身商店 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Started in the constructor, so every test method gets its own stub.
     */
    val stub = StoreStub().start()
    val app get() = KasApplication.getInstance()

    @Before
    fun pointAtStub() {
        // JUnit rules wrap @Before methods, so MainActivity is already running when the URL is
        // written.
        setStore(stub.url)
    }

    @After
    fun stopStub() {
        stub.stop()
    }

    /**
     * commit writes synchronously, so the value is in place when this returns.
     */
    fun setStore(url: String) = app.getSharedPreferences("settings", 0).edit().putString("store_url", url).commit()

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Matches substrings across all nodes, so "地区" matches "地区：US".
     */
    fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }

    /** 从搜索页按 App ID 打开商品详情 */
    fun open(appId: String) {
        click("搜索")
        rule.onNodeWithText("App ID").performTextInput(appId)
        click("打开应用详情")
    }

    /** 经替身商店登录并保存账号 */
    fun account(email: String): Account = runBlocking {
        // Signs in through the stub and inserts the account straight into the database, skipping
        // the UI.
        app.appleStoreClient.login(email, "pw").also { app.database.accountDao().insert(it) }
    }
}
