package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.OutputEventArguments

class OutputEventSender(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: OutputEventArguments
) {
    suspend fun send() {
        try {
            adapter.delegate.output(arguments)
        } catch (e: IllegalStateException) {
            throw unwrapException(e)
        }
    }

    // Passes the exception through unchanged.
    private fun unwrapException(ex: IllegalStateException): IllegalStateException {
        return ex
    }
}
