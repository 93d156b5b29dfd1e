/*
 * Holds progress-end arguments and, on send, passes them to the adapter delegate's progressEnd
 * call.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProgressEndEventArguments

class ProgressEndEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProgressEndEventArguments
) {
    suspend fun send() {
        adapter.delegate.progressEnd(arguments)
    }
}
