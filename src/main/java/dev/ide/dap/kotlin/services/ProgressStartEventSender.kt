/*
 * Holds progress-start arguments and, each time send is called, passes them to the adapter
 * delegate's progressStart.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProgressStartEventArguments

class ProgressStartEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProgressStartEventArguments
) {
    suspend fun send() {
        adapter.delegate.progressStart(arguments)
    }
}
