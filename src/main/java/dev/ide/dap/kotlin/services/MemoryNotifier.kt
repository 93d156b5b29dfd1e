/*
 * Keeps memory event arguments and passes them unchanged to the adapter's delegate, read at the
 * time notifyMemory runs.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.MemoryEventArguments

class MemoryNotifier(private val adapter: DebugProtocolClientAdapter, private val arguments: MemoryEventArguments) {
    suspend fun notifyMemory() {
        adapter.delegate.memory(arguments)
    }
}
