/*
 * Holds a suspending action and applies it to the adapter's delegate, read anew on each
 * invokeOnDelegate call.
 */
package dev.ide.dap.kotlin.services

class DelegateInvoker(
    private val action: suspend (client: SuspendingDebugProtocolClient) -> Unit,
    private val adapter: DebugProtocolClientAdapter
) {

    suspend fun invokeOnDelegate() {
        action(adapter.delegate)
    }
}
