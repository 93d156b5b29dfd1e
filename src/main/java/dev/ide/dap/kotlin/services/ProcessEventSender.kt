package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProcessEventArguments

class ProcessEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProcessEventArguments
) {
    suspend fun send() {
        try {
            adapter.delegate.process(arguments)
        } catch (e: IllegalStateException) {
            throw unwrapException(e)
        }
    }

    // Passes the exception through unchanged.
    private fun unwrapException(ex: IllegalStateException): IllegalStateException {
        return ex
    }
}
