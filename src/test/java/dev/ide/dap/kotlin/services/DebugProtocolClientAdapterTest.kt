/*
 * Tests DebugProtocolClientAdapter from the debug adapter's side. A dynamic proxy plays the
 * caller's SuspendingDebugProtocolClient and queues each call's name and argument. The adapter is
 * joined over LSP4J pipes to an empty server, so messages go through the remote client proxy.
 * Events are awaited with a timed poll because they run asynchronously.
 */
package dev.ide.dap.kotlin.services

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.debug.MemoryEventArguments
import org.eclipse.lsp4j.debug.RunInTerminalRequestArguments
import org.eclipse.lsp4j.debug.RunInTerminalResponse
import org.eclipse.lsp4j.debug.StartDebuggingRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DebugProtocolClientAdapterTest {
    private val received = LinkedBlockingQueue<Pair<String, Any?>>()

    /** The caller's client: records each call, and answers runInTerminal with a process id made from its arguments. */
    private val client = recording<SuspendingDebugProtocolClient> { method, args ->
        val arguments = args.filterNot { it is Continuation<*> }.singleOrNull()
        // A suspend method called through a Java proxy gets a trailing Continuation argument, so
        // that argument is dropped before taking the single one. initialized has no argument and
        // records null.
        received += method.name to arguments
        // The handler answers without suspending. A runInTerminal reply carries the count of
        // terminal arguments, so ["ls", "-l"] gives process id 2; events get Unit.
        if (arguments is RunInTerminalRequestArguments) RunInTerminalResponse().apply { processId = arguments.args.size } else Unit
    }
    private val adapter = DebugProtocolClientAdapter(client, CoroutineScope(Job()), Dispatchers.Default)

    @Test
    fun `each event from the debug adapter reaches the caller's client with its arguments`() {
        val debugAdapterSide = connect(object : IDebugProtocolServer {}, adapter).second
        val events = listOf(
            "initialized", "stopped", "continued", "exited", "terminated", "thread", "output", "breakpoint", "module",
            "loadedSource", "process", "capabilities", "progressStart", "progressUpdate", "progressEnd", "invalidated", "memory",
        )
        for (event in events) {
            val method = IDebugProtocolClient::class.java.methods.single { it.name == event }
            val args = method.parameterTypes.map { it.getDeclaredConstructor().newInstance() }
            method.invoke(debugAdapterSide, *args.toTypedArray())
            // The recorded argument is a copy deserialized on this side, so the comparison relies
            // on LSP4J's field-wise equals for its argument classes.
            assertEquals(event to args.singleOrNull(), received.poll(5, SECONDS))
        }
    }

    @Test
    fun `reverse requests return the caller's answer to the debug adapter`() {
        val debugAdapterSide = connect(object : IDebugProtocolServer {}, adapter).second
        val terminal = RunInTerminalRequestArguments().apply { args = arrayOf("ls", "-l") }
        assertEquals(2, debugAdapterSide.runInTerminal(terminal).get(5, SECONDS).processId)
        // A plain poll is enough here, since the reply is only sent after the client has been
        // called.
        assertEquals("runInTerminal" to terminal, received.poll())

        val debugging = StartDebuggingRequestArguments().apply { configuration = mapOf("program" to "a.out") }
        assertNull(debugAdapterSide.startDebugging(debugging).get(5, SECONDS))
        assertEquals("startDebugging" to debugging, received.poll())
    }

    @Test
    fun `a caller's blocks run against the adapter's client`() = runBlocking {
        // These helpers are given blocks over a SuspendingDebugProtocolClient. The assertions
        // expect each block to run against client, and DelegateCallback to return the block's
        // result.
        DelegateBlockLambda({ it.initialized() }, adapter).runBlock()
        assertEquals("initialized" to null, received.poll())
        val terminal = RunInTerminalRequestArguments().apply { args = arrayOf("ls") }
        assertEquals(1, DelegateCallback({ it.runInTerminal(terminal).processId }, adapter).runBlock())
        assertEquals("runInTerminal" to terminal, received.poll())
        val memory = MemoryEventArguments().apply { memoryReference = "0x10" }
        DelegateInvoker({ it.memory(memory) }, adapter).invokeOnDelegate()
        assertEquals("memory" to memory, received.poll())
    }
}
