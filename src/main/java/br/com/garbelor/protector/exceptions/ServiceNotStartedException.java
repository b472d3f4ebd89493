/*
 * Checked exception with no message or cause, for calls made before a start.
 */
package br.com.garbelor.protector.exceptions;

/**
 * O serviço não foi iniciado.
 */
public class ServiceNotStartedException extends Exception {

	private static final long serialVersionUID = 1L;
}
