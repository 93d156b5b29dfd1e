package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProgressEndEventArguments

class ProgressEndEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProgressEndEventArguments
) {
    suspend fun send() {
        try {
            adapter.delegate.progressEnd(arguments)
        } catch (e: IllegalStateException) {
            throw unwrapException(e)
        }
    }

    // Passes the exception through unchanged.
    private fun unwrapException(ex: IllegalStateException): IllegalStateException {
        return ex
    }
}
