/*
 * Runs a short debug session inside one process. StandInDebugAdapter and a
 * DebugProtocolClientAdapter around PrintingClient are joined by two NIO pipes through LSP4J
 * launchers, and main drives requests through DebugProtocolServerAdapter. PrintingClient prints
 * each event and sends its name down a channel, which is how main learns that the program stopped
 * or ended. The requests go initialize, a rejected launch, launch, setBreakpoints and
 * configurationDone. Main then answers each stop with threads, stackTrace and continue until
 * terminated arrives, and then disconnects.
 */
package dev.ide.dap.kotlin.example

import dev.ide.dap.kotlin.services.DebugProtocolClientAdapter
import dev.ide.dap.kotlin.services.DebugProtocolServerAdapter
import dev.ide.dap.kotlin.services.SuspendingDebugProtocolClient
import dev.ide.dap.kotlin.stubs.StandInDebugAdapter
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

/** The example's client: prints each event that the debug adapter sends, and hands on the name of each. */
class PrintingClient(private val events: Channel<String>) : SuspendingDebugProtocolClient {
    /**
     * Prints first and then hands on the name. trimEnd drops the trailing space when detail is
     * empty, so initialized prints as "  event initialized".
     */
    private suspend fun event(name: String, detail: String = "") {
        println("  event $name $detail".trimEnd())
        events.send(name)
    }

    override suspend fun initialized() = event("initialized")
    override suspend fun stopped(args: StoppedEventArguments) = event("stopped", "(${args.reason}) on thread ${args.threadId}")
    override suspend fun continued(args: ContinuedEventArguments) = event("continued")
    override suspend fun exited(args: ExitedEventArguments) = event("exited", "with code ${args.exitCode}")
    override suspend fun terminated(args: TerminatedEventArguments) = event("terminated")
    override suspend fun thread(args: ThreadEventArguments) = event("thread")
    override suspend fun output(args: OutputEventArguments) = event("output", args.output.trim())
    override suspend fun breakpoint(args: BreakpointEventArguments) = event("breakpoint")
    override suspend fun module(args: ModuleEventArguments) = event("module")
    override suspend fun loadedSource(args: LoadedSourceEventArguments) = event("loadedSource")
    override suspend fun process(args: ProcessEventArguments) = event("process")
    override suspend fun capabilities(args: CapabilitiesEventArguments) = event("capabilities")
    override suspend fun progressStart(args: ProgressStartEventArguments) = event("progressStart")
    override suspend fun progressUpdate(args: ProgressUpdateEventArguments) = event("progressUpdate")
    override suspend fun progressEnd(args: ProgressEndEventArguments) = event("progressEnd")
    override suspend fun invalidated(args: InvalidatedEventArguments) = event("invalidated")
    override suspend fun memory(args: MemoryEventArguments) = event("memory")
    /**
     * Throwing makes any runInTerminal request fail back to the debug adapter; StandInDebugAdapter
     * never sends one.
     */
    override suspend fun runInTerminal(args: RunInTerminalRequestArguments): RunInTerminalResponse =
        throw UnsupportedOperationException("this example runs nothing in a terminal")
    override suspend fun startDebugging(args: StartDebuggingRequestArguments) = event("startDebugging")
}

/** A short debug session against the stand-in debug adapter, over a real LSP4J connection. */
fun main() {
    val toAdapter = Pipe.open()
    val toClient = Pipe.open()
    val executor = Executors.newCachedThreadPool()
    runBlocking {
        // Unlimited so that send never suspends, which means event handlers never wait for the
        // loop below to receive.
        val events = Channel<String>(Channel.UNLIMITED)
        val standIn = StandInDebugAdapter()
        val adapterSide = DSPLauncher.createServerLauncher(standIn, Channels.newInputStream(toAdapter.source()), Channels.newOutputStream(toClient.sink()), executor, null)
        // Set before startListening, because StandInDebugAdapter calls client while answering
        // initialize, and reading a lateinit property before it is assigned throws.
        standIn.client = adapterSide.remoteProxy
        // this is runBlocking's scope, so event coroutines are its children and runBlocking
        // returns only once they finish. limitedParallelism(1) runs them one at a time in launch
        // order, which keeps the printed lines and the channel's names in order.
        val client = DebugProtocolClientAdapter(PrintingClient(events), this, Dispatchers.Default.limitedParallelism(1))
        val clientSide = DSPLauncher.createClientLauncher(client, Channels.newInputStream(toClient.source()), Channels.newOutputStream(toAdapter.sink()), executor, null)
        adapterSide.startListening()
        clientSide.startListening()
        val server = DebugProtocolServerAdapter(clientSide.remoteProxy, this, Dispatchers.IO)

        val capabilities = server.initialize(InitializeRequestArguments().apply { adapterID = "stand-in" })
        println("initialize: supportsConfigurationDoneRequest=${capabilities?.supportsConfigurationDoneRequest}")
        try {
            // With no "program", StandInDebugAdapter answers with an error reply, which arrives
            // here as a ResponseErrorException.
            server.launch(emptyMap())
        } catch (e: ResponseErrorException) {
            println("launch without \"program\": error: ${e.message}")
        }
        server.launch(mapOf("program" to "demo.kt"))
        println("launch demo.kt: ok")
        val source = Source().apply { path = "demo.kt" }
        val lines = listOf(3, 0, 7)
        val breakpoints = server.setBreakpoints(SetBreakpointsArguments().apply {
            this.source = source
            this.breakpoints = lines.map { line -> SourceBreakpoint().apply { this.line = line } }.toTypedArray()
        })
        println("setBreakpoints $lines:")
        breakpoints?.breakpoints?.forEach { println("  line ${it.line}: " + if (it.isVerified) "verified" else "unverified (${it.message})") }
        println("configurationDone")
        server.configurationDone(ConfigurationDoneArguments())
        // Names arrive as initialized, output, stopped, stopped, exited, terminated. Only stopped
        // needs an answer, and terminated ends the loop.
        var event = events.receive()
        while (event != "terminated") {
            if (event == "stopped") {
                server.getThreads()?.threads?.forEach { println("threads: ${it.id} ${it.name}") }
                // Thread 1 is the only thread StandInDebugAdapter reports.
                server.getStackTrace(StackTraceArguments().apply { threadId = 1 })?.stackFrames?.forEach {
                    println("stackTrace: ${it.name} at ${it.source?.path}:${it.line}")
                }
                println("continue")
                server.`continue`(ContinueArguments().apply { threadId = 1 })
            }
            event = events.receive()
        }
        server.disconnect(DisconnectArguments())
        println("disconnect")
    }
    // Closing the write ends lets each launcher's reader see the end of the stream and stop, so
    // the pool's threads can finish after shutdown.
    toAdapter.sink().close()
    toClient.sink().close()
    executor.shutdown()
}
