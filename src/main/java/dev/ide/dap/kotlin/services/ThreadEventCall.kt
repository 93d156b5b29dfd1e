package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ThreadEventArguments

/**
 * Forwards a DAP `thread` event to the adapter's delegate client.
 */
class ThreadEventCall(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ThreadEventArguments,
) {
    suspend operator fun invoke() {
        adapter.delegate.thread(arguments)
    }
}
