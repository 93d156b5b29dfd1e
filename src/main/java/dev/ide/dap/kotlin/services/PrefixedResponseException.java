/*
 * Rethrows a JSON-RPC response error with the same ResponseError, adding a prefix to its message
 * and reporting the wrapped exception as its cause.
 */
package dev.ide.dap.kotlin.services;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;

/**
 * Wraps a response error and prepends a prefix to its message.
 */
public final class PrefixedResponseException extends ResponseErrorException {

  private final String prefix;
  private final ResponseErrorException error;

  public PrefixedResponseException(String prefix, ResponseErrorException error) {
    // Reuses the wrapped exception's ResponseError, so its code and data stay the same.
    super(error.getResponseError());
    this.prefix = prefix;
    this.error = error;
  }

  public ResponseErrorException getError() {
    return error;
  }

  @Override
  public String getMessage() {
    // For example, prefix "Eval:" and message "timeout" give "Eval: timeout".
    return prefix + " " + getError().getMessage();
  }

  @Override
  public Throwable getCause() {
    return getError();
  }
}
