package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.TerminatedEventArguments

/**
 * Forwards a DAP `terminated` event to the adapter's delegate client.
 */
class TerminatedEventCall(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: TerminatedEventArguments,
) {
    suspend operator fun invoke() {
        adapter.delegate.terminated(arguments)
    }
}
