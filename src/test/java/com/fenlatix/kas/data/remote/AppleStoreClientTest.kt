/*
 * Calls AppleStoreClient against a fresh StoreStub in each test. The tests check lookup parsing,
 * the error messages from a refused sign-in, an unpaid purchase and an unowned download, and
 * resuming a broken download. error() turns a failing call into the message of its IOException.
 */
package com.fenlatix.kas.data.remote

import com.fenlatix.kas.stubs.StoreStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import java.io.IOException

class AppleStoreClientTest {
    private val stub = StoreStub().start()
    /**
     * The URL is read through a lambda, so the client targets the port of this test's own stub.
     */
    private val client = AppleStoreClient { stub.url }

    @After
    fun stop() {
        stub.stop()
    }

    /**
     * If the call succeeds there is no exception, so the cast of null fails and the test fails
     * with it.
     */
    private fun error(call: suspend () -> Unit) = runBlocking { runCatching { call() }.exceptionOrNull() as IOException }.message

    @Test
    fun lookupReadsCatalogueAndUnknownIsNotFound() = runBlocking {
        val app = client.lookup("100001", "us")
        assertEquals(listOf("随手记", "Example Labs", "2.1.0", "4+"), listOf(app.trackName, app.artistName, app.version, app.contentRating))
        assertEquals(4.56f to 1280, app.averageUserRating to app.userRatingCount)
        assertEquals("2.0.0", app.versions[1].version)
        assertNull(client.lookup("100002", null).releaseNotes)
        assertEquals("未找到该应用", error { client.lookup("999", null) })
        assertEquals("未找到该应用", error { client.lookup("100002", "cn") })
    }

    @Test
    fun refusedSignInAndUnpaidPurchaseAreErrors() {
        assertEquals("邮箱或密码错误", error { client.login("a@x.com", "") })
        val token = runBlocking { client.login("a@x.com", "pw") }.token
        assertEquals("账号未付款，无法购买", error { client.purchase(token, "100001") })
        assertEquals("尚未购买该应用", error { client.download(token, "100001", File.createTempFile("pkg", ".ipa")) { _, _ -> } })
    }

    @Test
    fun downloadStoppedHalfWayResumesToWholeFile() = runBlocking {
        val account = client.login("paid@x.com", "pw")
        stub.paid += account.email
        client.purchase(account.token, "100002")
        val file = File.createTempFile("pkg", ".ipa")
        // The progress callback throws on the first chunk, so only the first 65536 bytes reach the
        // file.
        assertEquals("stop", error { client.download(account.token, "100002", file) { _, _ -> throw IOException("stop") } })
        assertEquals(65536L, file.length())
        var total = 0L
        client.download(account.token, "100002", file) { _, t -> total = t }
        assertEquals(524288L, total)
        // Rebuilding the bytes with the stub's formula catches a resume that repeats or drops the
        // first chunk.
        assertArrayEquals(ByteArray(524288) { (it * 31 + "100002".hashCode()).toByte() }, file.readBytes())
    }
}
