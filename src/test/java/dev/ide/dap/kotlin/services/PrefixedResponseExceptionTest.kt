/*
 * Given a prefix and a ResponseErrorException, the test expects the message to be the prefix, a
 * space and the wrapped message, so "launch failed:" with "no program" gives "launch failed: no
 * program". It also expects the same ResponseError object and the wrapped exception as cause.
 */
package dev.ide.dap.kotlin.services

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class PrefixedResponseExceptionTest {
    @Test
    fun `prefixes the wrapped error's message and keeps its response error`() {
        val error = ResponseErrorException(ResponseError(ResponseErrorCode.InvalidParams, "no program", null))
        val prefixed = PrefixedResponseException("launch failed:", error)
        assertEquals("launch failed: no program", prefixed.message)
        assertSame(error.responseError, prefixed.responseError)
        assertSame(error, prefixed.cause)
    }
}
