/*
 * Forwards the initialized event to the adapter's delegate, read when call runs.
 */
package dev.ide.dap.kotlin.services

class ClientDelegateCall(private val adapter: DebugProtocolClientAdapter) {
    suspend fun call() {
        adapter.delegate.initialized()
    }
}
