/*
 * Checked exception with no message or cause, for a second start.
 */
package br.com.garbelor.protector.exceptions;

/**
 * O serviço já foi iniciado.
 */
public class ServiceAlreadyStartedException extends Exception {

	private static final long serialVersionUID = 1L;
}
