package com.fenlatix.kas.data.remote

import com.fenlatix.kas.data.model.Account
import com.fenlatix.kas.data.model.AppPackage
import com.fenlatix.kas.ui.screen.PackageState
import com.fenlatix.kas.ui.screen.VersionHistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * 商店的 HTTP 客户端。baseUrl 每次请求时读取；出错时抛出带有商店原因的 IOException。
 */
class AppleStoreClient(private val baseUrl: () -> String) {

    /** 按 App ID 与国家查询应用 */
    suspend fun lookup(appId: String, country: String?): AppPackage = json("lookup?id=${enc(appId)}&country=${enc(country.orEmpty())}").run {
        AppPackage(
            trackId = getString("trackId"),
            bundleId = getString("bundleId"),
            trackName = getString("trackName"),
            artistName = getString("artistName"),
            artworkUrl100 = optString("artworkUrl100").ifEmpty { null },
            version = getString("version"),
            description = optString("description"),
            fileSizeBytes = optLong("fileSizeBytes"),
            releaseNotes = optString("releaseNotes").ifEmpty { null },
            averageUserRating = if (has("averageUserRating")) getDouble("averageUserRating").toFloat() else null,
            userRatingCount = if (has("userRatingCount")) getInt("userRatingCount") else null,
            contentRating = optString("contentRating").ifEmpty { null },
            screenshotUrls = strings(optJSONArray("screenshotUrls")),
            versions = versions(optJSONArray("versions")),
        )
    }

    /** 用邮箱和密码登录 */
    suspend fun login(email: String, password: String): Account =
        json("login", body = "email=${enc(email)}&password=${enc(password)}").run {
            Account(getString("email"), getString("name"), getString("token"), getString("countryCode"))
        }

    /** 该账号下应用的状态：是否已购买及版本 */
    suspend fun detail(token: String, appId: String) = json("detail?id=${enc(appId)}", token).run {
        PackageState(getBoolean("purchased"), versions(optJSONArray("versions")))
    }

    /** 为账号购买应用 */
    suspend fun purchase(token: String, appId: String) {
        json("purchase?id=${enc(appId)}", token, body = "")
    }

    /** 下载安装包到 file；已有部分内容时用 Range 续传，每收到一块调用 onProgress(已下载, 总大小) */
    suspend fun download(token: String, appId: String, file: File, onProgress: suspend (Long, Long) -> Unit) =
        withContext(Dispatchers.IO) {
            var done = file.length()
            val conn = open("download?id=${enc(appId)}", token, null, done)
            if (conn.responseCode != HttpURLConnection.HTTP_PARTIAL) done = 0
            val total = done + conn.contentLengthLong
            conn.inputStream.use { input ->
                FileOutputStream(file, done > 0).use { out ->
                    val buf = ByteArray(65536)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        onProgress(done, total)
                        ensureActive()
                    }
                }
            }
        }

    private suspend fun json(path: String, token: String? = null, body: String? = null) = withContext(Dispatchers.IO) {
        JSONObject(open(path, token, body, 0).inputStream.use { it.readBytes().decodeToString() })
    }

    private fun open(path: String, token: String?, body: String?, from: Long): HttpURLConnection {
        val conn = URL(baseUrl().trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        token?.let { conn.setRequestProperty("X-Token", it) }
        if (from > 0) conn.setRequestProperty("Range", "bytes=$from-")
        if (body != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        if (conn.responseCode >= 400) {
            val text = conn.errorStream?.use { it.readBytes().decodeToString() }.orEmpty()
            throw IOException(runCatching { JSONObject(text).getString("error") }.getOrDefault("HTTP ${conn.responseCode}"))
        }
        return conn
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun strings(a: JSONArray?) = List(a?.length() ?: 0) { a!!.getString(it) }

    private fun versions(a: JSONArray?) = List(a?.length() ?: 0) {
        a!!.getJSONObject(it).run { VersionHistoryItem(getString("version"), getString("releaseDate")) }
    }
}
