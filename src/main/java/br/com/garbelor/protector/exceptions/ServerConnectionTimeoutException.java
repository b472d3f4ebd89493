/*
 * Extends ServerConnectionException, so a handler for the parent also catches this case.
 */
package br.com.garbelor.protector.exceptions;

/**
 * O servidor não entregou o arquivo depois de todas as tentativas.
 */
public class ServerConnectionTimeoutException extends ServerConnectionException {

	private static final long serialVersionUID = 1L;
}
