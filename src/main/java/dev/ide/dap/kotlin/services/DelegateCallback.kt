/*
 * Runs a stored suspending block against the adapter's delegate and returns its result; the
 * delegate is read at each runBlock call, not at construction.
 */
package dev.ide.dap.kotlin.services

class DelegateCallback<T>(private val block: suspend (SuspendingDebugProtocolClient) -> T, private val adapter: DebugProtocolClientAdapter) {
    suspend fun runBlock(): T {
        return block(adapter.delegate)
    }
}
