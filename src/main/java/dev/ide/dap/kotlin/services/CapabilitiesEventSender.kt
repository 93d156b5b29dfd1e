/*
 * Keeps capabilities event arguments until send passes them to the adapter delegate's capabilities
 * method.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.CapabilitiesEventArguments

class CapabilitiesEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: CapabilitiesEventArguments
) {

    suspend fun send() {
        adapter.delegate.capabilities(arguments)
    }
}
