/*
 * Adapts LSP4J's future-based debug client to a SuspendingDebugProtocolClient. Each event from the
 * debug adapter is launched as a coroutine on dispatcher in scope and is not awaited, so LSP4J's
 * call returns at once. Each of the two reverse requests becomes a CompletableFuture through
 * scope.future, and LSP4J sends its completion back as the reply. The work for every message is
 * done by a call object built from the adapter and the message's arguments, which is why delegate
 * is public. With a dispatcher that runs tasks in parallel, two events may be handled at the same
 * time.
 */
package dev.ide.dap.kotlin.services

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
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
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient

/**
 * The [IDebugProtocolClient] handed to LSP4J: each event and reverse request runs on [dispatcher] in
 * [scope], through its own call class, against [delegate].
 */
class DebugProtocolClientAdapter(
    val delegate: SuspendingDebugProtocolClient,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) : IDebugProtocolClient {

    /**
     * The Job from launch is dropped, so an event's failure is never reported to the debug
     * adapter. The failure goes to scope's Job instead, and with a plain Job it cancels the scope.
     * After that, later events are dropped and later requests fail.
     */
    private fun event(block: suspend () -> Unit) {
        scope.launch(dispatcher) { block() }
    }

    override fun initialized() = event { ClientDelegateCall(this).call() }

    override fun stopped(args: StoppedEventArguments) = event { StoppedEventCall(this, args)() }

    override fun continued(args: ContinuedEventArguments) = event { ContinuedEventSender(this, args).send() }

    override fun exited(args: ExitedEventArguments) = event { ExitedEventSender(this, args).send() }

    override fun terminated(args: TerminatedEventArguments) = event { TerminatedEventCall(this, args)() }

    override fun thread(args: ThreadEventArguments) = event { ThreadEventCall(this, args)() }

    override fun output(args: OutputEventArguments) = event { OutputEventSender(this, args).send() }

    override fun breakpoint(args: BreakpointEventArguments) = event { BreakpointEventSender(this, args).send() }

    override fun module(args: ModuleEventArguments) = event { ModuleNotifier(this, args).notifyModule() }

    override fun loadedSource(args: LoadedSourceEventArguments) = event { LoadedSourceNotifier(this, args).notifyLoadedSource() }

    override fun process(args: ProcessEventArguments) = event { ProcessEventSender(this, args).send() }

    override fun capabilities(args: CapabilitiesEventArguments) = event { CapabilitiesEventSender(this, args).send() }

    override fun progressStart(args: ProgressStartEventArguments) = event { ProgressStartEventSender(this, args).send() }

    override fun progressUpdate(args: ProgressUpdateEventArguments) = event { ProgressUpdateCall(this, args)() }

    override fun progressEnd(args: ProgressEndEventArguments) = event { ProgressEndEventSender(this, args).send() }

    override fun invalidated(args: InvalidatedEventArguments) = event { InvalidatedNotifier(this, args).notifyInvalidated() }

    override fun memory(args: MemoryEventArguments) = event { MemoryNotifier(this, args).notifyMemory() }

    /**
     * Inside future's block, this is the CoroutineScope, so the adapter has to be named by its
     * label. In event's blocks the lambda has no receiver, so plain this already is the adapter.
     * An exception from the call completes the future exceptionally, which LSP4J sends back as an
     * error reply.
     */
    override fun runInTerminal(args: RunInTerminalRequestArguments): CompletableFuture<RunInTerminalResponse> =
        scope.future(dispatcher) { RunInTerminalCall(this@DebugProtocolClientAdapter, args)() }

    /**
     * LSP4J declares this reply as CompletableFuture<Void>, and Void has no instance, so the block
     * yields null once the call returns.
     */
    override fun startDebugging(args: StartDebuggingRequestArguments): CompletableFuture<Void?> =
        scope.future(dispatcher) { StartDebuggingCall(this@DebugProtocolClientAdapter, args)(); null }
}
