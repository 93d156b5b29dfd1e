package dev.ide.dap.kotlin.services

class DelegateBlockLambda(
    private val block: suspend (SuspendingDebugProtocolClient) -> Unit,
    private val adapter: DebugProtocolClientAdapter
) {
    suspend fun runBlock() {
        try {
            block(adapter.delegate)
        } catch (e: IllegalStateException) {
            throw unwrapException(e)
        }
    }

    // Passes the exception through unchanged.
    private fun unwrapException(ex: IllegalStateException): IllegalStateException {
        return ex
    }
}
