/*
 * Possible outcomes of a package scan, as reported in scan results.
 */
package br.com.garbelor.protector.scanner.beans;

/**
 * Classificação de um pacote.
 */
public enum ClassificationEnum {
	TRUSTED,
	CLEAN,
	SUSPECT,
	MALICIOUS
}
