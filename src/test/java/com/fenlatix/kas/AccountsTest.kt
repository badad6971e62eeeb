/*
 * Drives the sign-in form and the account row against the stub store.
 */
package com.fenlatix.kas

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountsTest : AppTest() {
    @Test
    fun signInAddsRowThatShowsAndHidesDetails() {
        rule.onNodeWithContentDescription("添加账号").performClick()
        rule.onNodeWithText("邮箱").performTextInput("li@example.com")
        click("登录")
        // Submitting with only an email shows the fill-in prompt and stores no account.
        assertTrue(shown("请填写邮箱和密码"))
        assertTrue(runBlocking { app.database.accountDao().getAll().first() }.isEmpty())
        rule.onNodeWithText("密码").performTextInput("secret")
        click("登录")
        // The form closing, seen as the password field disappearing, marks a finished sign-in.
        rule.waitUntil(10_000) { !shown("密码") }
        click("li@example.com")
        // A tap expands the row to show details from the stub, such as region US, and a second tap
        // collapses them.
        waitFor("地区：US")
        click("li@example.com")
        rule.waitUntil { !shown("地区") }
        assertFalse(shown("名称"))
    }
}
