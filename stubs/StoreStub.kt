package com.fenlatix.kas.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * 商店服务器的替身（stand-in，不是真实商店）：在 127.0.0.1 的临时端口上只提供客户端调用的接口，
 * 应用数据来自同目录的 catalog.json。登录：任何非空邮箱和密码都得到令牌；购买：只有测试自己放进
 * paid 的邮箱才算已付款，其余一律答未付款；下载：只为已购买的账号提供安装包，支持 Range 续传。
 */
class StoreStub {
    /** 已付款的邮箱，只由测试设置 */
    val paid = mutableSetOf<String>()
    private val tokens = mutableMapOf<String, String>()
    private val owned = mutableSetOf<String>()
    private val apps = JSONArray(javaClass.getResource("/catalog.json")!!.readText()).let { a ->
        List(a.length()) { a.getJSONObject(it) }.associateBy { it.getString("trackId") }
    }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { x -> x.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(x: HttpExchange) {
        val q = (x.requestURI.rawQuery.orEmpty() + "&" + x.requestBody.readBytes().decodeToString()).split('&')
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val email = tokens[x.requestHeaders.getFirst("X-Token")]
        val id = q["id"].orEmpty()
        val app = apps[id]
        val country = q["country"].orEmpty().lowercase()
        when {
            x.requestURI.path == "/login" ->
                if (q["email"].isNullOrEmpty() || q["password"].isNullOrEmpty()) send(x, 401, error("邮箱或密码错误"))
                else {
                    val token = UUID.randomUUID().toString()
                    tokens[token] = q["email"]!!
                    send(x, 200, JSONObject().put("email", q["email"]).put("name", q["email"]!!.substringBefore('@'))
                        .put("token", token).put("countryCode", "US").toString())
                }
            app == null || country.isNotEmpty() && "\"$country\"" !in app.getJSONArray("countries").toString() ->
                send(x, 404, error("未找到该应用"))
            x.requestURI.path == "/lookup" -> send(x, 200, app.toString())
            email == null -> send(x, 401, error("请先登录"))
            x.requestURI.path == "/detail" ->
                send(x, 200, JSONObject().put("purchased", "$email/$id" in owned).put("versions", app.getJSONArray("versions")).toString())
            x.requestURI.path == "/purchase" ->
                if (email in paid) send(x, 200, "{}".also { owned += "$email/$id" }) else send(x, 402, error("账号未付款，无法购买"))
            "$email/$id" !in owned -> send(x, 403, error("尚未购买该应用"))
            else -> download(x, id, app.getInt("fileSizeBytes"))
        }
    }

    /** 安装包内容由 App ID 决定；每块之间稍作停顿，以便暂停与续传 */
    private fun download(x: HttpExchange, id: String, size: Int) {
        val data = ByteArray(size) { (it * 31 + id.hashCode()).toByte() }
        val from = x.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
        // This stub answers a range request with 206 but sends no Content-Range header and ignores
        // any end offset, whereas an HTTP server following the Range standard includes
        // Content-Range in a 206 response.
        x.sendResponseHeaders(if (from > 0) 206 else 200, (size - from).toLong())
        for (i in from until size step 65536) {
            x.responseBody.write(data, i, minOf(65536, size - i))
            x.responseBody.flush()
            Thread.sleep(100)
        }
    }

    private fun error(reason: String) = JSONObject().put("error", reason).toString()

    private fun send(x: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        x.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        x.sendResponseHeaders(code, bytes.size.toLong())
        x.responseBody.write(bytes)
    }
}
