/*
 * Mutable holder for one ClassificationEnum value, which is null until set.
 */
package br.com.garbelor.protector.scanner.beans;

public class ClassificationBean {

	private ClassificationEnum classification;

	public ClassificationEnum getClassification() {
		return classification;
	}

	public void setClassification(ClassificationEnum classification) {
		this.classification = classification;
	}
}
