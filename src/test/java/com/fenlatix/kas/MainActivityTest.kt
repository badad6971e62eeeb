/*
 * Starts the app, prints the semantics tree, checks the four main tabs, then opens settings and
 * waits for the language and version entries.
 */
package com.fenlatix.kas

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    /** 启动应用并打印首屏（README 的启动命令运行的就是它） */
    @Test
    fun start() {
        println(rule.onRoot().printToString())
        listOf("账号", "搜索", "下载", "设置").forEach { assertTrue(it, shown(it)) }
        click("设置")
        waitFor("简体中文")
        assertTrue(shown("版本 1.0"))
    }
}
