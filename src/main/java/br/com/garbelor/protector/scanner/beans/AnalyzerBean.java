/*
 * Mutable holder for one AnalyzerEnum value, which is null until set.
 */
package br.com.garbelor.protector.scanner.beans;

public class AnalyzerBean {

	private AnalyzerEnum analyzer;

	public AnalyzerEnum getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(AnalyzerEnum analyzer) {
		this.analyzer = analyzer;
	}
}
