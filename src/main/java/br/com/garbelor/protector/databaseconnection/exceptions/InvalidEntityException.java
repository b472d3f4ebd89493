/*
 * Unchecked exception, optionally with a message; the no-argument form leaves the message null.
 */
package br.com.garbelor.protector.databaseconnection.exceptions;

public class InvalidEntityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidEntityException() {

	}

	public InvalidEntityException(String message) {
		super(message);
	}

}
