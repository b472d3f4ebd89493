/*
 * States a scan reports to its handler through changeStatus.
 */
package br.com.garbelor.protector.scanner.handler;

public enum ScannerStatusEnum {
	SCANNING,
	STOPPED,
	ERROR,
	FINISHED
}
