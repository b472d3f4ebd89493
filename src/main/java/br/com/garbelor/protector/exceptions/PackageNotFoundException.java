/*
 * Checked exception. TrustedListManager wraps the platform's NameNotFoundException with the
 * Throwable constructor.
 */
package br.com.garbelor.protector.exceptions;

/**
 * Pacote não instalado no aparelho.
 */
public class PackageNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public PackageNotFoundException(String message) {
		super(message);
	}

	public PackageNotFoundException(Throwable cause) {
		super(cause);
	}
}
