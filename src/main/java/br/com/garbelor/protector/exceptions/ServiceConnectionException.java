/*
 * Checked exception with no message or cause, for service connection failures.
 */
package br.com.garbelor.protector.exceptions;

/**
 * Falha na conexão com o serviço.
 */
public class ServiceConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
}
