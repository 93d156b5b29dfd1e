/*
 * Holds invalidated-event arguments and passes them unchanged to the adapter's delegate, looked up
 * when notifyInvalidated runs.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.InvalidatedEventArguments

class InvalidatedNotifier(private val adapter: DebugProtocolClientAdapter, private val arguments: InvalidatedEventArguments) {
    suspend fun notifyInvalidated() {
        adapter.delegate.invalidated(arguments)
    }
}
