/*
 * Stand-in for the AGPS data server: serves AGPS data on 127.0.0.1 at the app's agps_url setting.
 * The data is a header ("AGPS", time of issue in ms) and the hours that it stays valid.
 */
package com.zaldevel.stubs

import com.sun.net.httpserver.HttpServer
import com.zaldevel.rossini.R
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.net.URL
import java.nio.ByteBuffer

class AgpsServerStandIn : AutoCloseable {
    companion object {
        private val MAGIC = "AGPS".toByteArray()
        const val VALID_HOURS: Short = 72

        fun isValid(data: ByteBuffer) = data.remaining() == 14 && ByteArray(4).also { data.get(it) }.contentEquals(MAGIC)
    }

    private val url = URL(RuntimeEnvironment.getApplication().getString(R.string.agps_url))
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", url.port), 0)

    init {
        server.createContext(url.path) { exchange ->
            val data = ByteBuffer.allocate(14).put(MAGIC).putLong(System.currentTimeMillis()).putShort(VALID_HOURS).array()
            exchange.sendResponseHeaders(200, data.size.toLong())
            exchange.responseBody.use { it.write(data) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
