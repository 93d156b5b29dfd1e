package dev.ide.dap.kotlin.services

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Holds the wrapped debug server and the dispatcher that its requests run on.
 */
abstract class DebugServerBase<T : IDebugProtocolServer>(
    protected val delegate: T,
    scope: CoroutineScope,
    protected val dispatcher: CoroutineDispatcher,
)
