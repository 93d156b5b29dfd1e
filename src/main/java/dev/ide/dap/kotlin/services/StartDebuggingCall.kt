package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.debug.StartDebuggingRequestArguments

/**
 * Forwards a reverse DAP `startDebugging` request to the adapter's delegate
 * client; the delegate's result is not passed on.
 */
class StartDebuggingCall(
    private val adapter: DebugProtocolClientAdapter,
    private val arguments: StartDebuggingRequestArguments,
) {
    suspend operator fun invoke() {
        adapter.delegate.startDebugging(arguments)
    }
}
