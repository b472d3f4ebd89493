/*
 * Checked exception; the no-argument form carries a fixed message about a record whose removal is
 * blocked by a dependency.
 */
package br.com.garbelor.protector.databaseconnection.exceptions;

public class IntegrityViolationException extends Exception {

	private static final long serialVersionUID = 1L;

	public IntegrityViolationException() {
		super("The record can not be removed because it has at least one dependency.");
	}

	public IntegrityViolationException(String message) {
		super(message);
	}

}
