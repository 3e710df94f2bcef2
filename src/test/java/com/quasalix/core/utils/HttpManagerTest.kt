/*
 * Checks HttpManager's reply handling through real requests. A global success listener records
 * each successful body while an SMS-code request and a sign-in run through the app's managers. A
 * local HttpServer then serves failing replies, and a free port with no listener is used as well.
 * The message handed to each CallBack is compared for a server message, field errors, a bare
 * status and a failed connection.
 */
package com.quasalix.core.utils

import com.quasalix.driver.JobTest
import com.quasalix.driver.model.SmsCodeEntity
import com.sun.net.httpserver.HttpServer
import cz.msebera.android.httpclient.Header
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Device
import java.net.InetSocketAddress
import java.net.ServerSocket

class HttpManagerTest : JobTest() {
    @Test
    fun repliesAreParsedToTheCallbackTypeAndFailuresExplained() {
        val seen = ArrayList<String>()
        val listener = object : HttpManager.OnHttpSuccessListener {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) { seen.add(data) }
        }
        // The listener is registered on HttpResponseHandler for everyone, so it is removed in
        // finally.
        HttpManager.HttpResponseHandler.addOnHttpSuccessListener(listener)
        try {
            // A typed reply through the app's own manager, then a sign-in read by HttpResponseHandlerForResult:
            // the global success listeners hear both.
            var sms: SmsCodeEntity? = null
            app.commonManager.sendSmsCode(7, "13800138000", object : ResultCallBack<SmsCodeEntity>() {
                override fun call(message: String?, result: SmsCodeEntity?) { sms = result }
            })
            assertTrue(Device.until { sms != null })
            assertEquals("13800138000", sms!!.mobile)
            signIn()
            // The sign-in reply carries a "token" field, and the listener heard it too.
            assertTrue(seen.any { it.contains("\"token\"") })
        } finally {
            HttpManager.HttpResponseHandler.removeOnHttpSuccessListener(listener)
        }

        // Failure messages: the server's "message", field errors before the message, the bare status, no reply.
        val http = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        fun reply(path: String, code: Int, body: String) = http.createContext(path) { ex ->
            val bytes = body.toByteArray()
            // A length of -1 sends no body; otherwise the exact byte count is declared.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.write(bytes)
            ex.close()
        }
        reply("/fields", 400, "{\"fieldErrors\":{\"name\":[\"名称太长\",\"\",\"含有空格\"]},\"message\":\"无效\"}")
        reply("/bare", 599, "")
        http.start()
        // Binds a free port and closes the socket at once, leaving a port with no listener.
        val closed = ServerSocket(0).use { it.localPort }
        var wrongCode: String? = null
        app.accountManager.login("13800138000", "000000", 113.28, 23.12, object : CallBack {
            // A null message means success and is stored as "success", so the wait ends either
            // way.
            override fun call(msg: String?) { wrongCode = msg ?: "success" }
        })
        assertTrue(Device.until { wrongCode != null })
        // A wrong code gets the server's own message back.
        assertEquals("验证码错误或已过期", wrongCode)
        fun failure(url: String): String? {
            var error: String? = null
            HttpManager.getClient().get(url, HttpResponseHandlerAndCallBack(object : CallBack {
                override fun call(msg: String?) { error = msg ?: "success" }
            }))
            Device.until { error != null }
            return error
        }
        try {
            val base = "http://localhost:" + http.address.port
            // Field errors are joined with commas and the empty entry is skipped. The result
            // starts with a comma and leaves out the "无效" message.
            assertEquals(",名称太长,含有空格", failure("$base/fields"))
            // With an empty body, the status code alone comes back as text.
            assertEquals("599", failure("$base/bare"))
            // A connection that fails gets a fixed message instead of a status.
            assertEquals("网络连接失败", failure("http://localhost:$closed/"))
        } finally {
            http.stop(0)
        }
    }
}
