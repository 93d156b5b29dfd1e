package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.StoppedEventArguments

/**
 * Forwards a DAP `stopped` event to the adapter's delegate client.
 */
class StoppedEventCall(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: StoppedEventArguments,
) {
    suspend operator fun invoke() {
        adapter.delegate.stopped(arguments)
    }
}
