package dev.ide.dap.kotlin.services

import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.channels.Channels
import java.nio.channels.Pipe
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Test helper: joins a debug adapter's [server] and a [client] over a real LSP4J connection, a
 * java.nio.channels.Pipe each way, and returns the client's remote server and the server's remote client.
 */
fun connect(server: IDebugProtocolServer, client: IDebugProtocolClient): Pair<IDebugProtocolServer, IDebugProtocolClient> {
    val toServer = Pipe.open()
    val toClient = Pipe.open()
    // The server reads toServer and writes toClient; the client is wired the other way round.
    val serverSide = DSPLauncher.createServerLauncher(server, Channels.newInputStream(toServer.source()), Channels.newOutputStream(toClient.sink()))
    val clientSide = DSPLauncher.createClientLauncher(client, Channels.newInputStream(toClient.source()), Channels.newOutputStream(toServer.sink()))
    serverSide.startListening()
    clientSide.startListening()
    // first is the proxy the client side calls; second is the proxy the debug adapter side uses to
    // send events.
    return clientSide.remoteProxy to serverSide.remoteProxy
}

/** Test helper: an implementation of [T] whose every call goes to [handler] with the method and its arguments. */
inline fun <reified T> recording(crossinline handler: (Method, List<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        handler(method, args?.toList() ?: emptyList())
    } as T
