/*
 * Names the check that decided a package's classification.
 */
package br.com.garbelor.protector.scanner.beans;

/**
 * Analisador que classificou o pacote.
 */
public enum AnalyzerEnum {
	USER_TRUSTED_LIST,
	SIGNATURE,
	NEURAL_NETWORK
}
