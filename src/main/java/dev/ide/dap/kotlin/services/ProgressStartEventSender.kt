package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ProgressStartEventArguments

class ProgressStartEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: ProgressStartEventArguments
) {
    suspend fun send() {
        try {
            adapter.delegate.progressStart(arguments)
        } catch (e: IllegalStateException) {
            throw unwrapException(e)
        }
    }

    // Passes the exception through unchanged.
    private fun unwrapException(ex: IllegalStateException): IllegalStateException {
        return ex
    }
}
