package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.RunInTerminalRequestArguments
import org.eclipse.lsp4j.debug.RunInTerminalResponse

/**
 * Forwards a reverse DAP `runInTerminal` request to the adapter's delegate
 * client and returns its response.
 */
class RunInTerminalCall(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: RunInTerminalRequestArguments,
) {
    suspend operator fun invoke(): RunInTerminalResponse {
        return adapter.delegate.runInTerminal(arguments)
    }
}
