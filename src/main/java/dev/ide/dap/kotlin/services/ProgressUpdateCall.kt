package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProgressUpdateEventArguments

/**
 * Forwards a DAP `progressUpdate` event to the adapter's delegate client.
 */
class ProgressUpdateCall(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProgressUpdateEventArguments,
) {
    suspend operator fun invoke() {
        adapter.delegate.progressUpdate(arguments)
    }
}
