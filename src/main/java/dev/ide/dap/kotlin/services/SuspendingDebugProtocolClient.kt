/*
 * Declares the client side that callers implement: one suspending method for each of the 19 that
 * DebugProtocolClientAdapter overrides. They take the same LSP4J argument types but return results
 * directly rather than as a CompletableFuture. The adapter calls them from coroutines on its own
 * dispatcher, so an implementation may suspend.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.BreakpointEventArguments
import org.eclipse.lsp4j.debug.CapabilitiesEventArguments
import org.eclipse.lsp4j.debug.ContinuedEventArguments
import org.eclipse.lsp4j.debug.ExitedEventArguments
import org.eclipse.lsp4j.debug.InvalidatedEventArguments
import org.eclipse.lsp4j.debug.LoadedSourceEventArguments
import org.eclipse.lsp4j.debug.MemoryEventArguments
import org.eclipse.lsp4j.debug.ModuleEventArguments
import org.eclipse.lsp4j.debug.OutputEventArguments
import org.eclipse.lsp4j.debug.ProcessEventArguments
import org.eclipse.lsp4j.debug.ProgressEndEventArguments
import org.eclipse.lsp4j.debug.ProgressStartEventArguments
import org.eclipse.lsp4j.debug.ProgressUpdateEventArguments
import org.eclipse.lsp4j.debug.RunInTerminalRequestArguments
import org.eclipse.lsp4j.debug.RunInTerminalResponse
import org.eclipse.lsp4j.debug.StartDebuggingRequestArguments
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.TerminatedEventArguments
import org.eclipse.lsp4j.debug.ThreadEventArguments

interface SuspendingDebugProtocolClient {
    /**
     * Events return nothing and DebugProtocolClientAdapter sends no reply for them, so a failure
     * here never reaches the debug adapter.
     */
    suspend fun initialized()

    suspend fun stopped(args: StoppedEventArguments)

    suspend fun continued(args: ContinuedEventArguments)

    suspend fun exited(args: ExitedEventArguments)

    suspend fun terminated(args: TerminatedEventArguments)

    suspend fun thread(args: ThreadEventArguments)

    suspend fun output(args: OutputEventArguments)

    suspend fun breakpoint(args: BreakpointEventArguments)

    suspend fun module(args: ModuleEventArguments)

    suspend fun loadedSource(args: LoadedSourceEventArguments)

    suspend fun process(args: ProcessEventArguments)

    suspend fun capabilities(args: CapabilitiesEventArguments)

    suspend fun progressStart(args: ProgressStartEventArguments)

    suspend fun progressUpdate(args: ProgressUpdateEventArguments)

    suspend fun progressEnd(args: ProgressEndEventArguments)

    suspend fun invalidated(args: InvalidatedEventArguments)

    suspend fun memory(args: MemoryEventArguments)

    /**
     * The returned response becomes the reply to the debug adapter's request. An exception makes
     * that request fail instead, which is what PrintingClient in the example does.
     */
    suspend fun runInTerminal(args: RunInTerminalRequestArguments): RunInTerminalResponse

    /**
     * Returns nothing; the adapter answers with a null reply once this returns.
     */
    suspend fun startDebugging(args: StartDebuggingRequestArguments)
}
