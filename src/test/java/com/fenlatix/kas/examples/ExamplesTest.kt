/*
 * Runs the example code for SecureResult and SecureString. It covers login and chained results,
 * the success, failure and finally callbacks, and a coroutine example that must not print the
 * password and leaves it empty afterwards.
 */
package com.fenlatix.kas.examples

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ExamplesTest {
    @Test
    fun examplesRunOnSecureStringAndSecureResult() = runBlocking {
        val login = RealWorldExamples().loginWithAccount("a@x.com", "pw") as SecureResult.Success
        assertEquals(RealWorldExamples.LoginResponse(true, null), login.value)
        val ran = mutableListOf<String>()
        RealWorldExamples().chainOperations("a@x.com", "pw").onSuccess { ran += "success" }.onFailure { ran += "failure" }.finally { ran += "finally" }
        SecureResult.Failure<String, Unit>("e").onSuccess { ran += "success" }.onFailure { ran += it }.finally { ran += "finally" }
        // onSuccess and onFailure fire only for their own case, while finally runs after either
        // one.
        assertEquals(listOf("success", "finally", "e", "finally"), ran)
        val password = SecureString("secret")
        assertEquals("secret", SecureString("secret").runUse { it })
        val out = java.io.ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(java.io.PrintStream(out))
        // stdout is captured and then restored even if the example throws, so the check can scan
        // what example3 printed.
        try { SecureStringExamples().example3_Coroutines(password) } finally { System.setOut(stdout) }
        assertFalse(out.toString().contains("secret"))
        assertEquals("", password.runUse { it })
    }
}
