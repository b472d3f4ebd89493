/*
 * Checked exception for update server failures. It can carry a message and the cause that
 * triggered it.
 */
package br.com.garbelor.protector.exceptions;

/**
 * Falha na conexão com o servidor de atualização.
 */
public class ServerConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerConnectionException() {
		super();
	}

	public ServerConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerConnectionException(Throwable cause) {
		super(cause);
	}
}
