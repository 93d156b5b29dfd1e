/*
 * Declares a coroutine-based counterpart to lsp4j's IDebugProtocolServer, with one suspend
 * function per Debug Adapter Protocol request. Most functions take the matching lsp4j argument
 * type and return either its nullable response type or nothing. Implementations supply a server of
 * type T and a CoroutineScope alongside the functions. The interface holds no state and enforces
 * no call order, but the DAP standard expects initialize to come first and configurationDone to
 * follow the initial breakpoint setup.
 */
package dev.ide.dap.kotlin.services

import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.debug.BreakpointLocationsArguments
import org.eclipse.lsp4j.debug.BreakpointLocationsResponse
import org.eclipse.lsp4j.debug.CancelArguments
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.CompletionsArguments
import org.eclipse.lsp4j.debug.CompletionsResponse
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.ContinueArguments
import org.eclipse.lsp4j.debug.ContinueResponse
import org.eclipse.lsp4j.debug.DataBreakpointInfoArguments
import org.eclipse.lsp4j.debug.DataBreakpointInfoResponse
import org.eclipse.lsp4j.debug.DisassembleArguments
import org.eclipse.lsp4j.debug.DisassembleResponse
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.EvaluateResponse
import org.eclipse.lsp4j.debug.ExceptionInfoArguments
import org.eclipse.lsp4j.debug.ExceptionInfoResponse
import org.eclipse.lsp4j.debug.GotoArguments
import org.eclipse.lsp4j.debug.GotoTargetsArguments
import org.eclipse.lsp4j.debug.GotoTargetsResponse
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.LoadedSourcesArguments
import org.eclipse.lsp4j.debug.LoadedSourcesResponse
import org.eclipse.lsp4j.debug.LocationsArguments
import org.eclipse.lsp4j.debug.LocationsResponse
import org.eclipse.lsp4j.debug.ModulesArguments
import org.eclipse.lsp4j.debug.ModulesResponse
import org.eclipse.lsp4j.debug.NextArguments
import org.eclipse.lsp4j.debug.PauseArguments
import org.eclipse.lsp4j.debug.ReadMemoryArguments
import org.eclipse.lsp4j.debug.ReadMemoryResponse
import org.eclipse.lsp4j.debug.RestartArguments
import org.eclipse.lsp4j.debug.RestartFrameArguments
import org.eclipse.lsp4j.debug.ReverseContinueArguments
import org.eclipse.lsp4j.debug.ScopesArguments
import org.eclipse.lsp4j.debug.ScopesResponse
import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.SetBreakpointsResponse
import org.eclipse.lsp4j.debug.SetDataBreakpointsArguments
import org.eclipse.lsp4j.debug.SetDataBreakpointsResponse
import org.eclipse.lsp4j.debug.SetExceptionBreakpointsArguments
import org.eclipse.lsp4j.debug.SetExceptionBreakpointsResponse
import org.eclipse.lsp4j.debug.SetExpressionArguments
import org.eclipse.lsp4j.debug.SetExpressionResponse
import org.eclipse.lsp4j.debug.SetFunctionBreakpointsArguments
import org.eclipse.lsp4j.debug.SetFunctionBreakpointsResponse
import org.eclipse.lsp4j.debug.SetInstructionBreakpointsArguments
import org.eclipse.lsp4j.debug.SetInstructionBreakpointsResponse
import org.eclipse.lsp4j.debug.SetVariableArguments
import org.eclipse.lsp4j.debug.SetVariableResponse
import org.eclipse.lsp4j.debug.SourceArguments
import org.eclipse.lsp4j.debug.SourceResponse
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.StackTraceResponse
import org.eclipse.lsp4j.debug.StepBackArguments
import org.eclipse.lsp4j.debug.StepInArguments
import org.eclipse.lsp4j.debug.StepInTargetsArguments
import org.eclipse.lsp4j.debug.StepInTargetsResponse
import org.eclipse.lsp4j.debug.StepOutArguments
import org.eclipse.lsp4j.debug.TerminateArguments
import org.eclipse.lsp4j.debug.TerminateThreadsArguments
import org.eclipse.lsp4j.debug.ThreadsResponse
import org.eclipse.lsp4j.debug.VariablesArguments
import org.eclipse.lsp4j.debug.VariablesResponse
import org.eclipse.lsp4j.debug.WriteMemoryArguments
import org.eclipse.lsp4j.debug.WriteMemoryResponse
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest

/**
 * T is bounded by lsp4j's IDebugProtocolServer, so an implementation can expose a more specific
 * server subtype through debugServer without casting.
 */
interface SuspendingDebugProtocolServer<T : IDebugProtocolServer> {
    /**
     * The lsp4j server paired with these suspending functions; nothing in this interface routes
     * calls to it.
     */
    val debugServer: T
    /**
     * The interface launches nothing in this scope, so its lifetime and dispatcher are decided
     * entirely by the implementation.
     */
    val coroutineScope: CoroutineScope

    /**
     * Asks for an in-flight request or progress to be abandoned; no result is returned, so any
     * outcome must be observed elsewhere.
     */
    suspend fun cancel(args: CancelArguments)

    /**
     * The returned Capabilities tell the client which optional requests below the adapter
     * supports; a null result leaves callers with no capabilities to read.
     */
    suspend fun initialize(args: InitializeRequestArguments): Capabilities?

    suspend fun configurationDone(args: ConfigurationDoneArguments)

    /**
     * Launch arguments are adapter-specific under DAP, hence an untyped map whose values may be
     * null.
     */
    suspend fun launch(args: Map<String, Any?>)

    /**
     * Takes an adapter-specific map, like launch, rather than a typed lsp4j argument class.
     */
    suspend fun attach(args: Map<String, Any?>)

    /**
     * Restarts the session and returns nothing; any new state is reported through later requests
     * or events.
     */
    suspend fun restart(args: RestartArguments)

    /**
     * Under DAP, disconnect ends the session, and the flags in DisconnectArguments decide whether
     * the debuggee is also terminated.
     */
    suspend fun disconnect(args: DisconnectArguments)

    /**
     * Terminate asks the debuggee to end gracefully, unlike disconnect, which tears down the
     * session itself.
     */
    suspend fun terminate(args: TerminateArguments)

    /**
     * Reports the positions where breakpoints could be placed in a source range, so a client can
     * check them before calling setBreakpoints.
     */
    suspend fun getBreakpointLocations(args: BreakpointLocationsArguments): BreakpointLocationsResponse?

    suspend fun setBreakpoints(args: SetBreakpointsArguments): SetBreakpointsResponse?

    suspend fun setFunctionBreakpoints(args: SetFunctionBreakpointsArguments): SetFunctionBreakpointsResponse?

    suspend fun setExceptionBreakpoints(args: SetExceptionBreakpointsArguments): SetExceptionBreakpointsResponse?

    suspend fun getDataBreakpointInfo(args: DataBreakpointInfoArguments): DataBreakpointInfoResponse?

    suspend fun setDataBreakpoints(args: SetDataBreakpointsArguments): SetDataBreakpointsResponse?

    suspend fun setInstructionBreakpoints(args: SetInstructionBreakpointsArguments): SetInstructionBreakpointsResponse?

    @JsonRequest("continue")
    suspend fun `continue`(args: ContinueArguments): ContinueResponse?

    suspend fun next(args: NextArguments)

    /**
     * Returns nothing, because under DAP the resulting stop arrives later as a stopped event.
     */
    suspend fun stepIn(args: StepInArguments)

    /**
     * Returns nothing; the resulting stop is reported asynchronously, like the other stepping
     * calls.
     */
    suspend fun stepOut(args: StepOutArguments)

    /**
     * Only meaningful when the Capabilities from initialize advertise step-back support.
     */
    suspend fun stepBack(args: StepBackArguments)

    /**
     * Depends on the same step-back capability as stepBack.
     */
    suspend fun reverseContinue(args: ReverseContinueArguments)

    /**
     * Depends on restart-frame support being advertised in Capabilities.
     */
    suspend fun restartFrame(args: RestartFrameArguments)

    /**
     * The target id in GotoArguments is expected to come from an earlier getGotoTargets result.
     */
    suspend fun goTo(args: GotoArguments)

    /**
     * Returns nothing; the pause itself is confirmed by a later stopped event.
     */
    suspend fun pause(args: PauseArguments)

    /**
     * Frame ids from this result feed getScopes, and the variable references from those scopes
     * feed getVariables, forming the DAP inspection chain.
     */
    suspend fun getStackTrace(args: StackTraceArguments): StackTraceResponse?

    suspend fun getScopes(args: ScopesArguments): ScopesResponse?

    suspend fun getVariables(args: VariablesArguments): VariablesResponse?

    suspend fun setVariable(args: SetVariableArguments): SetVariableResponse?

    suspend fun getSource(args: SourceArguments): SourceResponse?

    suspend fun getThreads(): ThreadsResponse?

    suspend fun terminateThreads(args: TerminateThreadsArguments)

    /**
     * Module listing is optional in DAP and depends on Capabilities, so callers should handle a
     * null result.
     */
    suspend fun getModules(args: ModulesArguments): ModulesResponse?

    suspend fun getLoadedSources(args: LoadedSourcesArguments): LoadedSourcesResponse?

    suspend fun evaluate(args: EvaluateArguments): EvaluateResponse?

    suspend fun setExpression(args: SetExpressionArguments): SetExpressionResponse?

    suspend fun getStepInTargets(args: StepInTargetsArguments): StepInTargetsResponse?

    suspend fun getGotoTargets(args: GotoTargetsArguments): GotoTargetsResponse?

    suspend fun getCompletions(args: CompletionsArguments): CompletionsResponse?

    suspend fun getExceptionInfo(args: ExceptionInfoArguments): ExceptionInfoResponse?

    suspend fun readMemory(args: ReadMemoryArguments): ReadMemoryResponse?

    suspend fun writeMemory(args: WriteMemoryArguments): WriteMemoryResponse?

    suspend fun disassemble(args: DisassembleArguments): DisassembleResponse?

    suspend fun getLocations(args: LocationsArguments): LocationsResponse?
}
