/*
 * Checked exception with no message, raised when a scan is already running.
 */
package br.com.garbelor.protector.exceptions;

/**
 * Uma varredura já está em execução.
 */
public class ScanDeviceIsRunningException extends Exception {

	private static final long serialVersionUID = 1L;
}
