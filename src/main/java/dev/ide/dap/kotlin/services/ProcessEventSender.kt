/*
 * Holds process-event arguments and, on send, forwards the same object through the adapter
 * delegate's process call.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProcessEventArguments

class ProcessEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProcessEventArguments
) {
    suspend fun send() {
        adapter.delegate.process(arguments)
    }
}
