/*
 * Tests DebugProtocolServerAdapter against a dynamic proxy of IDebugProtocolServer reached over
 * LSP4J pipes. The proxy queues each request under its wire command name with its single argument,
 * and answers through a function that each test supplies. The adapter's dispatcher records the
 * CoroutineName of every coroutine it dispatches, then hands the work to Dispatchers.Default. That
 * lets the first test check that each of the 43 requests runs in a coroutine named after its
 * command, reaches the server with its argument, and returns the server's answer. The second test
 * checks that launch waits for a late answer and rethrows a rejection.
 */
package dev.ide.dap.kotlin.services

import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DebugProtocolServerAdapterTest {
    /**
     * Synchronized because dispatch runs on whatever thread starts or resumes a coroutine.
     */
    private val coroutineNames = Collections.synchronizedList(mutableListOf<String?>())
    private val dispatcher = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            // Called on each start and each resumption, so one request may add its name more than
            // once. A coroutine without a CoroutineName adds null.
            coroutineNames += context[CoroutineName]?.name
            Dispatchers.Default.dispatch(context, block)
        }
    }
    /**
     * Filled from LSP4J's threads on the server side and read by the test.
     */
    private val received = LinkedBlockingQueue<Pair<String, Any?>>()

    /** The adapter over a recording debug adapter at the other end of the wire, which answers each request with [answer]. */
    private fun adapter(answer: (Method, Any?) -> CompletableFuture<*>): SuspendingDebugProtocolServer<IDebugProtocolServer> {
        // The recorded name is the @JsonRequest value, or the Java method name when that value is
        // empty. This keeps it the command sent on the wire even where the adapter's method name
        // differs, as with goTo for "goto".
        val debugAdapter = recording<IDebugProtocolServer> { method, args ->
            received += method.getAnnotation(JsonRequest::class.java).value.ifEmpty { method.name } to args.singleOrNull()
            // threads has no argument, so the answer function gets null for it.
            answer(method, args.singleOrNull())
        }
        // first is the client side's remote proxy of the server. The client given is an empty
        // IDebugProtocolClient, since these tests send no events.
        val remote = connect(debugAdapter, object : IDebugProtocolClient {}).first
        return DebugProtocolServerAdapter(remote, CoroutineScope(Job()), dispatcher)
    }

    /**
     * Builds the answer a method's future would carry from the type argument of its generic return
     * type. For example, CompletableFuture<Capabilities> gives a new Capabilities, and a Void type
     * gives null.
     */
    private fun body(method: Method): Any? {
        val type = (method.genericReturnType as ParameterizedType).actualTypeArguments[0] as Class<*>
        return if (type == Void::class.java) null else type.getDeclaredConstructor().newInstance()
    }

    @Test
    fun `each request reaches its method of the wrapped server in a coroutine named after it and returns the answer`() = runBlocking {
        // Every request is answered at once with its empty body.
        val server = adapter { method, _ -> CompletableFuture.completedFuture(body(method)) }
        val launchArgs = mapOf("program" to "a.out")
        val requests: List<Triple<String, Any?, suspend (Any?) -> Any?>> = listOf(
            Triple("cancel", CancelArguments()) { server.cancel(it as CancelArguments) },
            Triple("initialize", InitializeRequestArguments()) { server.initialize(it as InitializeRequestArguments) },
            Triple("configurationDone", ConfigurationDoneArguments()) { server.configurationDone(it as ConfigurationDoneArguments) },
            Triple("launch", launchArgs) { server.launch(launchArgs) },
            Triple("attach", launchArgs) { server.attach(launchArgs) },
            Triple("restart", RestartArguments()) { server.restart(it as RestartArguments) },
            Triple("disconnect", DisconnectArguments()) { server.disconnect(it as DisconnectArguments) },
            Triple("terminate", TerminateArguments()) { server.terminate(it as TerminateArguments) },
            Triple("breakpointLocations", BreakpointLocationsArguments()) { server.getBreakpointLocations(it as BreakpointLocationsArguments) },
            Triple("setBreakpoints", SetBreakpointsArguments()) { server.setBreakpoints(it as SetBreakpointsArguments) },
            Triple("setFunctionBreakpoints", SetFunctionBreakpointsArguments()) { server.setFunctionBreakpoints(it as SetFunctionBreakpointsArguments) },
            Triple("setExceptionBreakpoints", SetExceptionBreakpointsArguments()) { server.setExceptionBreakpoints(it as SetExceptionBreakpointsArguments) },
            Triple("dataBreakpointInfo", DataBreakpointInfoArguments()) { server.getDataBreakpointInfo(it as DataBreakpointInfoArguments) },
            Triple("setDataBreakpoints", SetDataBreakpointsArguments()) { server.setDataBreakpoints(it as SetDataBreakpointsArguments) },
            Triple("setInstructionBreakpoints", SetInstructionBreakpointsArguments()) { server.setInstructionBreakpoints(it as SetInstructionBreakpointsArguments) },
            Triple("continue", ContinueArguments()) { server.`continue`(it as ContinueArguments) },
            Triple("next", NextArguments()) { server.next(it as NextArguments) },
            Triple("stepIn", StepInArguments()) { server.stepIn(it as StepInArguments) },
            Triple("stepOut", StepOutArguments()) { server.stepOut(it as StepOutArguments) },
            Triple("stepBack", StepBackArguments()) { server.stepBack(it as StepBackArguments) },
            Triple("reverseContinue", ReverseContinueArguments()) { server.reverseContinue(it as ReverseContinueArguments) },
            Triple("restartFrame", RestartFrameArguments()) { server.restartFrame(it as RestartFrameArguments) },
            Triple("goto", GotoArguments()) { server.goTo(it as GotoArguments) },
            Triple("pause", PauseArguments()) { server.pause(it as PauseArguments) },
            Triple("stackTrace", StackTraceArguments()) { server.getStackTrace(it as StackTraceArguments) },
            Triple("scopes", ScopesArguments()) { server.getScopes(it as ScopesArguments) },
            Triple("variables", VariablesArguments()) { server.getVariables(it as VariablesArguments) },
            Triple("setVariable", SetVariableArguments()) { server.setVariable(it as SetVariableArguments) },
            Triple("source", SourceArguments()) { server.getSource(it as SourceArguments) },
            Triple("threads", null) { server.getThreads() },
            Triple("terminateThreads", TerminateThreadsArguments()) { server.terminateThreads(it as TerminateThreadsArguments) },
            Triple("modules", ModulesArguments()) { server.getModules(it as ModulesArguments) },
            Triple("loadedSources", LoadedSourcesArguments()) { server.getLoadedSources(it as LoadedSourcesArguments) },
            Triple("evaluate", EvaluateArguments()) { server.evaluate(it as EvaluateArguments) },
            Triple("setExpression", SetExpressionArguments()) { server.setExpression(it as SetExpressionArguments) },
            Triple("stepInTargets", StepInTargetsArguments()) { server.getStepInTargets(it as StepInTargetsArguments) },
            Triple("gotoTargets", GotoTargetsArguments()) { server.getGotoTargets(it as GotoTargetsArguments) },
            Triple("completions", CompletionsArguments()) { server.getCompletions(it as CompletionsArguments) },
            Triple("exceptionInfo", ExceptionInfoArguments()) { server.getExceptionInfo(it as ExceptionInfoArguments) },
            Triple("readMemory", ReadMemoryArguments()) { server.readMemory(it as ReadMemoryArguments) },
            Triple("writeMemory", WriteMemoryArguments()) { server.writeMemory(it as WriteMemoryArguments) },
            Triple("disassemble", DisassembleArguments()) { server.disassemble(it as DisassembleArguments) },
            Triple("locations", LocationsArguments()) { server.getLocations(it as LocationsArguments) },
        )
        // Fixes the count, so adding or dropping an entry must be matched here.
        assertEquals(43, requests.size)
        for ((command, args, request) in requests) {
            // Cleared so that names from the previous request are not counted.
            coroutineNames.clear()
            val answer = request(args)
            // A plain poll works because the answer, and so the return of request, comes only
            // after the proxy has recorded the call.
            assertEquals(command to args, received.poll(), command)
            // Found by the same name rule as the proxy uses. For a Void request, body gives null,
            // and the test expects the adapter to return Unit there instead.
            val method = IDebugProtocolServer::class.java.methods.single { it.getAnnotation(JsonRequest::class.java)?.value?.ifEmpty { it.name } == command }
            assertEquals(body(method) ?: Unit, answer, command)
            // Compared as a set, so repeated dispatches of one request count once; a different
            // name or a null fails.
            assertEquals(setOf(command), coroutineNames.toSet(), command)
        }
    }

    @Test
    fun `launch returns once the debug adapter has answered and throws its rejection`() = runBlocking {
        // Left incomplete to hold back the reply to the first launch.
        val answer = CompletableFuture<Any?>()
        // A map with "program" gets the pending answer. Any other map fails with a
        // ResponseErrorException, which LSP4J sends back as an error reply carrying its
        // ResponseError.
        val server = adapter { _, args ->
            if ((args as Map<*, *>).containsKey("program")) answer
            else CompletableFuture.failedFuture<Any?>(ResponseErrorException(ResponseError(ResponseErrorCode.InvalidParams, "no program", null)))
        }
        // Runs in its own coroutine on Default so this coroutine can check on it while it waits.
        val launched = async(Dispatchers.Default) { server.launch(mapOf("program" to "a.out")) }
        // take blocks until the request has arrived, so the delay below only measures the wait for
        // the answer.
        assertEquals("launch" to mapOf("program" to "a.out"), received.take())
        delay(200)
        // Still running after 200 ms means launch is waiting for the reply. Completing answer then
        // lets it return, and await rethrows any failure.
        assertFalse(launched.isCompleted)
        answer.complete(null)
        launched.await()

        // assertThrows takes a plain lambda, so the suspend call gets its own runBlocking. The
        // test expects the debug adapter's message to come through unchanged.
        val error = assertThrows<ResponseErrorException> { runBlocking { server.launch(emptyMap()) } }
        assertEquals("no program", error.message)
    }
}
