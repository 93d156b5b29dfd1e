/*
 * Captures a suspending block and, on each runBlock, invokes it with the adapter's current
 * delegate.
 */
package dev.ide.dap.kotlin.services

class DelegateBlockLambda(
    private val block: suspend (SuspendingDebugProtocolClient) -> Unit,
    private val adapter: DebugProtocolClientAdapter
) {
    suspend fun runBlock() {
        block(adapter.delegate)
    }
}
