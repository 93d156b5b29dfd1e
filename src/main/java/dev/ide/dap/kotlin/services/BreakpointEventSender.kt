/*
 * Keeps breakpoint event arguments until send passes them to the adapter delegate's breakpoint
 * method.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.BreakpointEventArguments

class BreakpointEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: BreakpointEventArguments
) {

    suspend fun send() {
        adapter.delegate.breakpoint(arguments)
    }
}
