/*
 * Keeps loaded-source event arguments and hands them unchanged to the adapter's delegate, looked
 * up when notifyLoadedSource is called.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.LoadedSourceEventArguments

class LoadedSourceNotifier(private val adapter: DebugProtocolClientAdapter, private val arguments: LoadedSourceEventArguments) {
    suspend fun notifyLoadedSource() {
        adapter.delegate.loadedSource(arguments)
    }
}
