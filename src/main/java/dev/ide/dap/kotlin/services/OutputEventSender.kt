/*
 * Holds output-event arguments and, when send is called, passes them to the adapter's delegate.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.OutputEventArguments

class OutputEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: OutputEventArguments
) {
    suspend fun send() {
        adapter.delegate.output(arguments)
    }
}
