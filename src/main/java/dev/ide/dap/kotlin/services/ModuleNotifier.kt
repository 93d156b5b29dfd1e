/*
 * Holds module event arguments and forwards them unchanged to the adapter's delegate, looked up
 * when notifyModule is called.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.ModuleEventArguments

class ModuleNotifier(private val adapter: DebugProtocolClientAdapter, private val arguments: ModuleEventArguments) {
    suspend fun notifyModule() {
        adapter.delegate.module(arguments)
    }
}
