// A plain stand-in for a real debug adapter (a host program that these machines lack), for the example and tests:
// an LSP4J IDebugProtocolServer with only the requests that the example makes, answering from what it is sent.
// It runs no program: "running" goes from one verified breakpoint line to the next.
package dev.ide.dap.kotlin.stubs

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.debug.Breakpoint
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.ContinueArguments
import org.eclipse.lsp4j.debug.ContinueResponse
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.ExitedEventArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.OutputEventArguments
import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.SetBreakpointsResponse
import org.eclipse.lsp4j.debug.Source
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.StackTraceResponse
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.TerminatedEventArguments
import org.eclipse.lsp4j.debug.Thread
import org.eclipse.lsp4j.debug.ThreadsResponse
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode

class StandInDebugAdapter : IDebugProtocolServer {
    /** The debugger's client at the other end of the wire, set once the launcher is made. */
    lateinit var client: IDebugProtocolClient

    private var program: String? = null
    private val breakpoints = mutableListOf<Breakpoint>()
    private var stop = -1

    /**
     * Sends the initialized event before the initialize reply is returned, whereas the Debug
     * Adapter Protocol has an adapter send it only after initialize has finished.
     */
    override fun initialize(args: InitializeRequestArguments): CompletableFuture<Capabilities> {
        client.initialized()
        return CompletableFuture.completedFuture(Capabilities().apply { supportsConfigurationDoneRequest = true })
    }

    override fun launch(args: Map<String, Any>): CompletableFuture<Void> {
        val program = args["program"] as? String
            ?: return CompletableFuture.failedFuture(ResponseErrorException(ResponseError(ResponseErrorCode.InvalidParams, "launch needs a \"program\"", null)))
        this.program = program
        client.output(OutputEventArguments().apply { output = "launching $program\n" })
        return CompletableFuture.completedFuture(null)
    }

    override fun setBreakpoints(args: SetBreakpointsArguments): CompletableFuture<SetBreakpointsResponse> {
        breakpoints.clear()
        args.breakpoints.orEmpty().forEachIndexed { index, requested ->
            breakpoints += Breakpoint().apply {
                id = index + 1
                line = requested.line
                source = args.source
                isVerified = requested.line > 0
                if (!isVerified) message = "line ${requested.line} is not in the program"
            }
        }
        return CompletableFuture.completedFuture(SetBreakpointsResponse().apply { breakpoints = this@StandInDebugAdapter.breakpoints.toTypedArray() })
    }

    override fun configurationDone(args: ConfigurationDoneArguments?): CompletableFuture<Void> {
        runToNextBreakpoint()
        return CompletableFuture.completedFuture(null)
    }

    /**
     * Always answers with one thread, id 1, named main.
     */
    override fun threads(): CompletableFuture<ThreadsResponse> =
        CompletableFuture.completedFuture(ThreadsResponse().apply { threads = arrayOf(Thread().apply { id = 1; name = "main" }) })

    /**
     * Ignores the requested thread and frame range, giving one frame at the current stop or none.
     */
    override fun stackTrace(args: StackTraceArguments): CompletableFuture<StackTraceResponse> {
        val frames = if (stop < 0) emptyArray() else arrayOf(StackFrame().apply {
            id = 1
            name = "main"
            line = breakpoints[stop].line
            source = breakpoints[stop].source ?: Source().apply { path = program }
        })
        return CompletableFuture.completedFuture(StackTraceResponse().apply { stackFrames = frames; totalFrames = frames.size })
    }

    override fun continue_(args: ContinueArguments): CompletableFuture<ContinueResponse> {
        runToNextBreakpoint()
        return CompletableFuture.completedFuture(ContinueResponse().apply { allThreadsContinued = true })
    }

    override fun disconnect(args: DisconnectArguments?): CompletableFuture<Void> = CompletableFuture.completedFuture(null)

    /** Stops at the next verified breakpoint after the current one, or ends the program. */
    private fun runToNextBreakpoint() {
        stop = (stop + 1 until breakpoints.size).firstOrNull { breakpoints[it].isVerified } ?: -1
        if (stop >= 0) {
            client.stopped(StoppedEventArguments().apply { reason = "breakpoint"; threadId = 1; hitBreakpointIds = arrayOf(breakpoints[stop].id) })
        } else {
            client.exited(ExitedEventArguments().apply { exitCode = 0 })
            client.terminated(TerminatedEventArguments())
        }
    }
}
