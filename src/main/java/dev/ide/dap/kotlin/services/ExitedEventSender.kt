/*
 * Keeps exited event arguments until send passes them to the adapter delegate's exited method.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ExitedEventArguments

class ExitedEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ExitedEventArguments
) {

    suspend fun send() {
        adapter.delegate.exited(arguments)
    }
}
