/*
 * Keeps continued event arguments until send passes them to the adapter delegate's continued
 * method.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ContinuedEventArguments

class ContinuedEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ContinuedEventArguments
) {

    suspend fun send() {
        adapter.delegate.continued(arguments)
    }
}
