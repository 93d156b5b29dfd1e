/*
 * Exposes a debug adapter server, whose lsp4j requests return futures, as suspending functions.
 * Each request method switches to the dispatcher passed to the constructor, tags that coroutine
 * with a CoroutineName built by decodeString, and forwards its arguments unchanged to the matching
 * delegate method. It then suspends until the returned future completes. The name strings come
 * from a companion object. At class load it cuts two packed character blocks into raw chunks, and
 * it turns each chunk into readable text the first time that chunk is asked for, then caches it.
 * The delegate, scope and dispatcher are handed on to DebugServerBase, and the methods here read
 * them from there.
 */
package dev.ide.dap.kotlin.services

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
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

/**
 * The type parameter T lets callers get the concrete delegate back through debugServer without a
 * cast. Every request has one shape, withContext(dispatcher + name) { delegate.x(args).await() }.
 * The delegate call therefore starts on that dispatcher, and the caller resumes in its own context
 * once withContext returns. A future that completes exceptionally makes await throw, so delegate
 * failures reach the caller as exceptions rather than as a returned value.
 */
class DebugProtocolServerAdapter<T : IDebugProtocolServer>(delegate: T, private val serverScope: CoroutineScope, dispatcher: CoroutineDispatcher) : DebugServerBase<T>(delegate, serverScope, dispatcher), SuspendingDebugProtocolServer<T> {
    /**
     * Returns the exact scope object given to the constructor, which is the same one passed on to
     * DebugServerBase.
     */
    override val coroutineScope get() = serverScope

    /**
     * Requests whose response has no body use a block body. The future's value is awaited only for
     * completion and then discarded, so the method returns Unit. A failing delegate still throws
     * out of this call.
     */
    override suspend fun cancel(args: CancelArguments) { withContext(dispatcher + CoroutineName(decodeString(-17011, -11417))) { delegate.cancel(args).await() } }

    /**
     * Value-returning requests use an expression body, so the result of await becomes the value of
     * withContext and then of the method. This adapter checks no order between requests; any such
     * check is left to the delegate.
     */
    override suspend fun initialize(args: InitializeRequestArguments): Capabilities = withContext(dispatcher + CoroutineName(decodeString(-16962, 30118))) { delegate.initialize(args).await() }

    /**
     * Each call builds a fresh CoroutineName element. Only the string inside it comes from the
     * decodeString cache once that slot has been filled.
     */
    override suspend fun configurationDone(args: ConfigurationDoneArguments) { withContext(dispatcher + CoroutineName(decodeString(-17023, 13402))) { delegate.configurationDone(args).await() } }

    /**
     * The launch and attach configurations are free-form maps. The same map object is handed to
     * the delegate, and no keys are checked here.
     */
    override suspend fun launch(args: Map<String, Any?>) { withContext(dispatcher + CoroutineName(decodeString(-16967, 25022))) { delegate.launch(args).await() } }

    override suspend fun attach(args: Map<String, Any?>) { withContext(dispatcher + CoroutineName(decodeString(-17007, -8357))) { delegate.attach(args).await() } }

    override suspend fun restart(args: RestartArguments) { withContext(dispatcher + CoroutineName(decodeString(-16994, 23628))) { delegate.restart(args).await() } }

    /**
     * Teardown requests forward straight to the delegate. The only state this adapter itself holds
     * is the companion's name cache, which is shared by all instances and is not cleared here.
     */
    override suspend fun disconnect(args: DisconnectArguments) { withContext(dispatcher + CoroutineName(decodeString(-16966, 13536))) { delegate.disconnect(args).await() } }

    override suspend fun terminate(args: TerminateArguments) { withContext(dispatcher + CoroutineName(decodeString(-17006, -12131))) { delegate.terminate(args).await() } }

    /**
     * The suspending name carries a get prefix while the delegate method does not. Only the Kotlin
     * name differs; the argument and response objects are passed through as they are.
     */
    override suspend fun getBreakpointLocations(args: BreakpointLocationsArguments): BreakpointLocationsResponse = withContext(dispatcher + CoroutineName(decodeString(-16974, 31333))) { delegate.breakpointLocations(args).await() }

    /**
     * The response is returned exactly as the delegate built it, so the order and content of its
     * breakpoint list are not touched by this adapter.
     */
    override suspend fun setBreakpoints(args: SetBreakpointsArguments): SetBreakpointsResponse = withContext(dispatcher + CoroutineName(decodeString(-17014, 26369))) { delegate.setBreakpoints(args).await() }

    override suspend fun setFunctionBreakpoints(args: SetFunctionBreakpointsArguments): SetFunctionBreakpointsResponse = withContext(dispatcher + CoroutineName(decodeString(-17024, -8344))) { delegate.setFunctionBreakpoints(args).await() }

    override suspend fun setExceptionBreakpoints(args: SetExceptionBreakpointsArguments): SetExceptionBreakpointsResponse = withContext(dispatcher + CoroutineName(decodeString(-17000, -30554))) { delegate.setExceptionBreakpoints(args).await() }

    override suspend fun getDataBreakpointInfo(args: DataBreakpointInfoArguments): DataBreakpointInfoResponse = withContext(dispatcher + CoroutineName(decodeString(-17012, 13255))) { delegate.dataBreakpointInfo(args).await() }

    override suspend fun setDataBreakpoints(args: SetDataBreakpointsArguments): SetDataBreakpointsResponse = withContext(dispatcher + CoroutineName(decodeString(-17013, 16855))) { delegate.setDataBreakpoints(args).await() }

    override suspend fun setInstructionBreakpoints(args: SetInstructionBreakpointsArguments): SetInstructionBreakpointsResponse = withContext(dispatcher + CoroutineName(decodeString(-17019, 2511))) { delegate.setInstructionBreakpoints(args).await() }

    /**
     * continue is a Kotlin keyword, so the override needs backticks, and the delegate's Java
     * method carries a trailing underscore instead. Both names refer to the same request.
     */
    override suspend fun `continue`(args: ContinueArguments): ContinueResponse = withContext(dispatcher + CoroutineName(decodeString(-17015, -15608))) { delegate.continue_(args).await() }

    /**
     * Stepping requests return Unit, so a caller learns only that the delegate's future completed
     * normally or failed.
     */
    override suspend fun next(args: NextArguments) { withContext(dispatcher + CoroutineName(decodeString(-16973, -2922))) { delegate.next(args).await() } }

    override suspend fun stepIn(args: StepInArguments) { withContext(dispatcher + CoroutineName(decodeString(-16999, 12016))) { delegate.stepIn(args).await() } }

    override suspend fun stepOut(args: StepOutArguments) { withContext(dispatcher + CoroutineName(decodeString(-16998, 18024))) { delegate.stepOut(args).await() } }

    override suspend fun stepBack(args: StepBackArguments) { withContext(dispatcher + CoroutineName(decodeString(-17001, 32754))) { delegate.stepBack(args).await() } }

    override suspend fun reverseContinue(args: ReverseContinueArguments) { withContext(dispatcher + CoroutineName(decodeString(-16968, 11724))) { delegate.reverseContinue(args).await() } }

    override suspend fun restartFrame(args: RestartFrameArguments) { withContext(dispatcher + CoroutineName(decodeString(-17021, 4669))) { delegate.restartFrame(args).await() } }

    /**
     * goto is a reserved word in Java, so the delegate method is named goto_, while the suspending
     * side uses goTo.
     */
    override suspend fun goTo(args: GotoArguments) { withContext(dispatcher + CoroutineName(decodeString(-16964, 20958))) { delegate.goto_(args).await() } }

    /**
     * pause follows the same Unit shape as the stepping requests; nothing is returned beyond
     * normal completion or an exception.
     */
    override suspend fun pause(args: PauseArguments) { withContext(dispatcher + CoroutineName(decodeString(-17002, -17289))) { delegate.pause(args).await() } }

    override suspend fun getStackTrace(args: StackTraceArguments): StackTraceResponse = withContext(dispatcher + CoroutineName(decodeString(-16961, -20312))) { delegate.stackTrace(args).await() }

    override suspend fun getScopes(args: ScopesArguments): ScopesResponse = withContext(dispatcher + CoroutineName(decodeString(-17020, 27506))) { delegate.scopes(args).await() }

    /**
     * Variable, scope and stack requests are independent calls here. Any link between the ids they
     * carry is kept by the delegate, not by this adapter.
     */
    override suspend fun getVariables(args: VariablesArguments): VariablesResponse = withContext(dispatcher + CoroutineName(decodeString(-17016, -30556))) { delegate.variables(args).await() }

    override suspend fun setVariable(args: SetVariableArguments): SetVariableResponse = withContext(dispatcher + CoroutineName(decodeString(-16976, -6579))) { delegate.setVariable(args).await() }

    override suspend fun getSource(args: SourceArguments): SourceResponse = withContext(dispatcher + CoroutineName(decodeString(-17017, 3453))) { delegate.source(args).await() }

    /**
     * threads takes no arguments, so this is the only request in this class that calls the
     * delegate with an empty parameter list.
     */
    override suspend fun getThreads(): ThreadsResponse = withContext(dispatcher + CoroutineName(decodeString(-17005, -1353))) { delegate.threads().await() }

    override suspend fun terminateThreads(args: TerminateThreadsArguments) { withContext(dispatcher + CoroutineName(decodeString(-16965, 5356))) { delegate.terminateThreads(args).await() } }

    override suspend fun getModules(args: ModulesArguments): ModulesResponse = withContext(dispatcher + CoroutineName(decodeString(-17009, 428))) { delegate.modules(args).await() }

    override suspend fun getLoadedSources(args: LoadedSourcesArguments): LoadedSourcesResponse = withContext(dispatcher + CoroutineName(decodeString(-16975, 13054))) { delegate.loadedSources(args).await() }

    /**
     * The expression and its context in the arguments reach the delegate untouched; evaluation and
     * its errors belong entirely to the delegate.
     */
    override suspend fun evaluate(args: EvaluateArguments): EvaluateResponse = withContext(dispatcher + CoroutineName(decodeString(-16969, -11700))) { delegate.evaluate(args).await() }

    override suspend fun setExpression(args: SetExpressionArguments): SetExpressionResponse = withContext(dispatcher + CoroutineName(decodeString(-17008, 994))) { delegate.setExpression(args).await() }

    override suspend fun getStepInTargets(args: StepInTargetsArguments): StepInTargetsResponse = withContext(dispatcher + CoroutineName(decodeString(-17004, 17179))) { delegate.stepInTargets(args).await() }

    override suspend fun getGotoTargets(args: GotoTargetsArguments): GotoTargetsResponse = withContext(dispatcher + CoroutineName(decodeString(-16993, 19194))) { delegate.gotoTargets(args).await() }

    override suspend fun getCompletions(args: CompletionsArguments): CompletionsResponse = withContext(dispatcher + CoroutineName(decodeString(-17010, 5108))) { delegate.completions(args).await() }

    override suspend fun getExceptionInfo(args: ExceptionInfoArguments): ExceptionInfoResponse = withContext(dispatcher + CoroutineName(decodeString(-17018, 29942))) { delegate.exceptionInfo(args).await() }

    /**
     * Memory requests pass their arguments and responses through unchanged; this adapter neither
     * reads nor converts the memory contents.
     */
    override suspend fun readMemory(args: ReadMemoryArguments): ReadMemoryResponse = withContext(dispatcher + CoroutineName(decodeString(-17022, 80))) { delegate.readMemory(args).await() }

    override suspend fun writeMemory(args: WriteMemoryArguments): WriteMemoryResponse = withContext(dispatcher + CoroutineName(decodeString(-16996, -14360))) { delegate.writeMemory(args).await() }

    override suspend fun disassemble(args: DisassembleArguments): DisassembleResponse = withContext(dispatcher + CoroutineName(decodeString(-17003, 3427))) { delegate.disassemble(args).await() }

    /**
     * locations is the last of the wrapped requests. Its naming follows the same rule as the
     * others: the suspending side adds get and the delegate side does not.
     */
    override suspend fun getLocations(args: LocationsArguments): LocationsResponse = withContext(dispatcher + CoroutineName(decodeString(-16997, 14679))) { delegate.locations(args).await() }

    /**
     * Exposes the wrapped server typed as T, so callers can reach delegate methods that this
     * adapter does not wrap.
     */
    override val debugServer get() = delegate

    companion object {
        /**
         * Holds the raw chunks that init cut from the two packed blocks, indexed by the slot
         * decodeString derives from its first argument. Each entry still needs the per-call seed
         * step before it is readable.
         */
        private val encodedStrings: Array<String?>
        /**
         * A lazy cache parallel to encodedStrings. A slot stays null until decodeString first asks
         * for it, and from then on the stored String is returned on every call.
         */
        private val decodedStrings: Array<String?>

        // Splits the two encrypted blocks into length-prefixed chunks and unmasks each chunk
        init {
            // Holds room for 45 chunks. count is the next free slot and grows by one per chunk
            // across both blocks, so the second block's chunks follow the first block's.
            val strings = arrayOfNulls<String>(45)
            var count = 0
            // The first packed block. Its chars are handled only as raw 16-bit codes, never as
            // text.
            var data = "]J\u00f3\u00ec9\u00c6\u000cy\u000c\u0007\u00df\u00c0Y\u00d4\u0091\u00ee^\u0006\u0009z\u0083\u0083\u00cc\u001f\u0017\u00c7\u00c5Kr\u00d7\u00bfV\u0003\u000b\u00ad\u00b2\u00a3\u00e9\u001b\u00d9BC3=\u000e\u00f5z\u0012\u000b\u00e2\u000cy*\u00bd\u00d9\u00a5\u009a\u0091v\u00ce\u0007cr\u00f9\u00b5\u007fAh\u0001<\u000b|.\u00a5\u00cb\u00a9\u00b1'4>\u00eez\u00072_\u0014\u00ad\u00e3g\u00fc\u0009\u00f2\u00e2\u000c\u00be\u00e8\u0006\u0086\u009c\u0084\u0006W\u00f0\u0009\u00c3\u0084\u0022\u000d^\u009dxy\u00b1\u00cd\u008d)\u0082Eb\u00e6\u0019\u0008@\u0002\u00aa\u008c\u00e2\u00f1\u008b\u0093\u0005\u0005eq\u00d4\u00ac\u000b\u001f\u00f2\u00a2=\u0006\u00e6\u0006'\u0017\u0092\u00ef\u000d\u00eb\u0002\u00df\u008cG\u00feb\u0096\u009c\u0022\u008c\u0087T\u0012G\u00cd[r\u00cc\u0089\u000b\u0002\u0022\u00f5_ \u00a9\u00d3\u00a9\u00ea\u00df\u00cb\u000e\u0018\u0082\u00b0\u009d\u00a2\u00a3\u00b7]\u00b7\u0018\u00a7\u00d3\u00bb\u0014\u0008\u00d6\u00b1a\u0086\u00da;\u00d4*\u0009BGX\u008aj\u0008\u00d2\u00c1\u00b4\u0007C\u00a2\u0016\u00e5z}c"
            // length is set again for each block, because the loop stops when pos reaches it.
            var length = data.length
            // The first chunk of a block has its length fixed here. Every later chunk's length is
            // taken from the char just before it.
            var chunkLength = 9
            // pos starts at -1 because the loop increments it before reading, so the first
            // substring begins at index 0.
            var pos = -1
            // key differs between the two blocks and is combined with the seven-step mask. The
            // same stored char therefore unmasks to different values in each block.
            var key = 61
            var secondBlock = false
            // Tracing block one: pos goes from -1 to 0, chars 0 to 8 are unmasked, and pos becomes
            // 9. The char at 9 gives the next length n, then pos becomes 10, and chars 10 to
            // 10+n-1 form the next chunk.
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var i = 0
                do {
                    // The mask repeats every seven chars and is xored with key. In block one, char
                    // 0 and char 7 are both unmasked with 61 xor 121.
                    val mask = when (i % 7) {
                        0 -> 121
                        1 -> 79
                        2 -> 111
                        3 -> 53
                        4 -> 75
                        5 -> 67
                        else -> 77
                    }
                    // Each char is xored with key xor mask. Applying the same value twice gives
                    // back the original char, and toChar keeps only the low 16 bits.
                    chars[i] = (chars[i].code xor (key xor mask)).toChar()
                    i++
                } while (i < chars.size)
                // intern() makes equal chunks share one String instance.
                strings[count++] = String(chars).intern()
                // Moves past the chunk just read, so pos lands on the length char of the next
                // chunk.
                pos += chunkLength
                // While pos is still inside the block, its char becomes the next length. continue
                // then repeats the pos++ that steps over that length char.
                if (pos < length) {
                    chunkLength = data[pos].code
                    continue
                }
                // The end of the second block ends the loop. The end of the first block instead
                // swaps in the second block below.
                if (secondBlock) break
                // The second packed block. It is cut by the same loop, but with its own first
                // length and key.
                data = "=&v\u00197.\u00a4\u0087\u0014i\u005c\u0006\u00b8\u0018\u00c5\u0002+5\u0012s,A\u0086\u00c5\u00f9\u0000\u0080\u00b7\u009e\u00b0\u0091\u00ec\u00d5\u0095;\u0007\u0084\u000c\u00c7\u00d3\u0004\u00e8\u00a9\u0083\u00db\u00e8\u00e6A\u00a2U\u000aI\u00b8\u00c7\u0095\u00ad)\u00eba\u00dad\u0011\u00ff/-.:\u001e\u00a1\u00d8\u009b\u00e0x\u00dc3\u008aH\u00e6]\u0016\u009e\u0009\u0009\u0081\u00fb\u00c6\u0010\u00edq\u009b+\u00e6\u00a2d\u00eb;\u00f3!<\u00de`\u00e9\u0006\u00b7\u000d-~H\u0080\u000d\u0007\u00ae\u00f9\u00e8\u0015\u00b6b\u00a1sL\u008c\u00daK\u0019\u00c4\u00baB\u00f8\u0089\u001a1\u00ce\u00bc5\u0017\u0095aO\u000e-\u001d\u00d7T\u00d14\u00cf\u007fz\u0010\u0006\u0012\u000d\u0083\u00f1\u00c2%\u0010\u00ed\u0092\u0086\u00d9\u00d0\u0083\u00e8E \u00b5\u008aOGc\u00a7G\u000a\u000a\u00e5i\u00b4\u000a\u00e1z\u0018\u009a\u000d\u0006%\u00bd\u0083\u00bb\u009d\u00aa\u000fL\u00cap\u00da\u0091\u00f7\u00bcB\u0024\u00be]H)\u00ef\u0001\u000a|U@\u001c{\u00ce\u00cc\u0084\u00d3\u000b\u000a(N\u009b1\u000b\u00ab\u009e\u00b3]\u00e4\u0001}\u0004\u0001\u008al\u0093\u0004\u0000\u009fha\u0013n_5\u0099Q\u0018\u0094\u00f6k]\u00adk\u0005Y9\u001a\u0001F\u0084\u000d\u00a7^\u00c7\u0002\u0085\u00da\u00fd>\u00e6\u0084K\u009c\u0003\u000b\u0085\u00daj\u00eb\u0083\u0085\u0083\u000fCs\u000c\u0008T\u00ff\u0091\u0004_\u0016\u0093\u0008"
                length = data.length
                chunkLength = 11
                // pos, chunkLength and key are reset so the second block is cut from its own start
                // exactly as the first block was.
                pos = -1
                key = 124
                secondBlock = true
            }
            // Both arrays are filled once, here at class load, before any adapter method can call
            // decodeString.
            encodedStrings = strings
            // decodedStrings has the same size as strings, so any index valid in one array is
            // valid in the other.
            decodedStrings = arrayOfNulls(strings.size)
        }

        // Decodes and caches the string at the index derived from the first argument
        private fun decodeString(encodedIndex: Int, seed: Int): String {
            // The first argument is xored with a fixed 32-bit value and cut to 16 bits to give the
            // slot. For example, -17011 is 0xFFFFBD8D, and xor with 0xFFFFBD9B gives 0x16, so
            // cancel reads slot 22. Every call site passes literals, so each request always hits
            // the same slot.
            val index = (encodedIndex xor 0xffffbd9b.toInt()) and 0xFFFF
            // Only the first call for a slot runs the steps below. Later calls for the same slot
            // skip straight to the return, so their seed argument is never used.
            if (decodedStrings[index] == null) {
                // toCharArray yields a new array, so the in-place edits below leave the stored
                // chunk as it was. The chunk needs at least one char, because its first char
                // selects the key.
                val chars = encodedStrings[index]!!.toCharArray()
                // The low 8 bits of the first, still-encoded char select the key from this table.
                // Values 0 to 254 have listed entries, and 255 falls through to else.
                val key = when (chars[0].code and 0xFF) {
                    0 -> 173
                    1 -> 8
                    2 -> 143
                    3 -> 103
                    4 -> 123
                    5 -> 43
                    6 -> 52
                    7 -> 66
                    8 -> 89
                    9 -> 148
                    10 -> 176
                    11 -> 54
                    12 -> 20
                    13 -> 33
                    14 -> 73
                    15 -> 117
                    16 -> 100
                    17 -> 162
                    18 -> 250
                    19 -> 233
                    20 -> 202
                    21 -> 205
                    22 -> 184
                    23 -> 14
                    24 -> 157
                    25 -> 226
                    26 -> 121
                    27 -> 109
                    28 -> 171
                    29 -> 74
                    30 -> 124
                    31 -> 151
                    32 -> 114
                    33 -> 50
                    34 -> 212
                    35 -> 195
                    36 -> 16
                    37 -> 196
                    38 -> 177
                    39 -> 247
                    40 -> 115
                    41 -> 217
                    42 -> 156
                    43 -> 127
                    44 -> 46
                    45 -> 98
                    46 -> 84
                    47 -> 134
                    48 -> 67
                    49 -> 139
                    50 -> 237
                    51 -> 175
                    52 -> 180
                    53 -> 136
                    54 -> 232
                    55 -> 174
                    56 -> 153
                    57 -> 146
                    58 -> 35
                    59 -> 203
                    60 -> 187
                    61 -> 53
                    62 -> 11
                    63 -> 58
                    64 -> 129
                    65 -> 70
                    66 -> 42
                    67 -> 126
                    68 -> 164
                    69 -> 75
                    70 -> 27
                    71 -> 135
                    72 -> 122
                    73 -> 145
                    74 -> 118
                    75 -> 64
                    76 -> 18
                    77 -> 178
                    78 -> 133
                    79 -> 104
                    80 -> 245
                    81 -> 24
                    82 -> 19
                    83 -> 218
                    84 -> 12
                    85 -> 198
                    86 -> 116
                    87 -> 86
                    88 -> 5
                    89 -> 244
                    90 -> 211
                    91 -> 36
                    92 -> 210
                    93 -> 71
                    94 -> 167
                    95 -> 77
                    96 -> 154
                    97 -> 160
                    98 -> 238
                    99 -> 249
                    100 -> 241
                    101 -> 102
                    102 -> 39
                    103 -> 199
                    104 -> 163
                    105 -> 150
                    106 -> 69
                    107 -> 92
                    108 -> 26
                    109 -> 234
                    110 -> 37
                    111 -> 190
                    112 -> 4
                    113 -> 130
                    114 -> 62
                    115 -> 68
                    116 -> 242
                    117 -> 56
                    118 -> 181
                    119 -> 207
                    120 -> 65
                    121 -> 158
                    122 -> 34
                    123 -> 194
                    124 -> 41
                    125 -> 229
                    126 -> 192
                    127 -> 240
                    128 -> 90
                    129 -> 82
                    130 -> 220
                    131 -> 182
                    132 -> 179
                    133 -> 227
                    134 -> 96
                    135 -> 3
                    136 -> 215
                    137 -> 49
                    138 -> 172
                    139 -> 191
                    140 -> 197
                    141 -> 186
                    142 -> 120
                    143 -> 10
                    144 -> 25
                    145 -> 9
                    146 -> 23
                    147 -> 45
                    148 -> 228
                    149 -> 144
                    150 -> 61
                    151 -> 81
                    152 -> 204
                    153 -> 59
                    154 -> 94
                    155 -> 128
                    156 -> 200
                    157 -> 17
                    158 -> 221
                    159 -> 83
                    160 -> 159
                    161 -> 87
                    162 -> 48
                    163 -> 93
                    164 -> 152
                    165 -> 252
                    166 -> 57
                    167 -> 51
                    168 -> 76
                    169 -> 225
                    170 -> 40
                    171 -> 155
                    172 -> 165
                    173 -> 60
                    174 -> 132
                    175 -> 63
                    176 -> 239
                    177 -> 47
                    178 -> 188
                    179 -> 32
                    180 -> 230
                    181 -> 2
                    182 -> 219
                    183 -> 183
                    184 -> 91
                    185 -> 0
                    186 -> 254
                    187 -> 223
                    188 -> 131
                    189 -> 137
                    190 -> 31
                    191 -> 6
                    192 -> 251
                    193 -> 29
                    194 -> 141
                    195 -> 105
                    196 -> 101
                    197 -> 255
                    198 -> 95
                    199 -> 15
                    200 -> 21
                    201 -> 149
                    202 -> 209
                    203 -> 185
                    204 -> 246
                    205 -> 28
                    206 -> 97
                    207 -> 161
                    208 -> 138
                    209 -> 243
                    210 -> 140
                    211 -> 113
                    212 -> 147
                    213 -> 106
                    214 -> 170
                    215 -> 55
                    216 -> 119
                    217 -> 110
                    218 -> 253
                    219 -> 189
                    220 -> 166
                    221 -> 125
                    222 -> 13
                    223 -> 111
                    224 -> 169
                    225 -> 7
                    226 -> 78
                    227 -> 216
                    228 -> 99
                    229 -> 206
                    230 -> 168
                    231 -> 213
                    232 -> 80
                    233 -> 79
                    234 -> 30
                    235 -> 88
                    236 -> 236
                    237 -> 235
                    238 -> 108
                    239 -> 72
                    240 -> 142
                    241 -> 248
                    242 -> 214
                    243 -> 231
                    244 -> 208
                    245 -> 112
                    246 -> 222
                    247 -> 201
                    248 -> 44
                    249 -> 22
                    250 -> 193
                    251 -> 107
                    252 -> 85
                    253 -> 38
                    254 -> 224
                    else -> 1
                }
                // Takes the seed's low byte minus the key and wraps the result into 0 to 255. For
                // example, a low byte of 0x10 with a key of 0x20 gives -16, which the next line
                // turns into 240.
                var low = (seed and 0xff) - key
                if (low < 0) low += 256
                // The seed's second byte, bits 8 to 15, is reduced the same way. The 0xffff mask
                // drops the higher bits of a negative seed, so -11417 and 54119 yield the same two
                // bytes.
                var high = ((seed and 0xffff) ushr 8) - key
                if (high < 0) high += 256
                // Even positions use the low stream and odd positions the high stream, so the two
                // seed bytes drive interleaved chars.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        // The xor changes only the low 8 bits of the char code; any higher bits
                        // pass through unchanged.
                        chars[i] = (chars[i].code xor low).toChar()
                        // The stream value is rotated right by three within a byte, then mixed
                        // with the char just produced. Each output therefore depends on all
                        // earlier chars of the same parity. For low equal to 1, the rotation gives
                        // 32 before the xor.
                        low = (((low ushr 3) or (low shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor high).toChar()
                        // The odd stream is updated the same way but kept separate from low, so
                        // the two streams never mix.
                        high = (((high ushr 3) or (high shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The result is stored interned, so every later lookup of this slot returns one
                // shared instance.
                decodedStrings[index] = String(chars).intern()
            }
            // The slot is non-null here because it was either already filled or was filled just
            // above.
            return decodedStrings[index]!!
        }
    }
}
