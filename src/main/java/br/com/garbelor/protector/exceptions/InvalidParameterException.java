/*
 * Unchecked exception for null or empty arguments such as an empty package name, so callers need
 * not declare it.
 */
package br.com.garbelor.protector.exceptions;

/**
 * Parâmetro inválido, nulo ou vazio.
 */
public class InvalidParameterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException() {
		super();
	}

	public InvalidParameterException(String message) {
		super(message);
	}
}
