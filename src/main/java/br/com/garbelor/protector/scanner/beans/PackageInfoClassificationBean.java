/*
 * Immutable pairing of a scanned package's ApplicationInfo with its classification and the
 * analyzer that decided it. The references are kept exactly as given. Their holder beans still
 * have setters, so their contents can change after construction.
 */
package br.com.garbelor.protector.scanner.beans;

import android.content.pm.ApplicationInfo;

/**
 * Resultado da classificação de um pacote.
 */
public class PackageInfoClassificationBean {

	private ApplicationInfo applicationInfo;
	private ClassificationBean classificationBean;
	private AnalyzerBean analyzerBean;

	public PackageInfoClassificationBean(ApplicationInfo applicationInfo, ClassificationBean classificationBean, AnalyzerBean analyzerBean) {
		this.applicationInfo = applicationInfo;
		this.classificationBean = classificationBean;
		this.analyzerBean = analyzerBean;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public ClassificationBean getClassificationBean() {
		return classificationBean;
	}

	public AnalyzerBean getAnalyzerBean() {
		return analyzerBean;
	}
}
