/*
 * Immutable snapshot of scan progress, sent to the handler after each classified package, with
 * running counts, the package name and its classification.
 */
package br.com.garbelor.protector.scanner.handler;

import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;

public class ScannerMessage {
	/**
	 * These 0 defaults are always overwritten by the only constructor, so any count is null if
	 * null is passed in.
	 */
	private Integer totalOfPackagesToBeAnalyzed = 0;
	private Integer totalOfPackagesAlreadyAnalyzed = 0;
	private Integer totalMaliciousFound = 0;
	private Integer totalSuspiciousFound = 0;
	
	private String packageName;
	
	private PackageInfoClassificationBean packageInfoClassification;
	
	public ScannerMessage(Integer totalOfPackagesToBeAnalyzed,
			Integer totalOfPackagesAlreadyAnalyzed,
			Integer totalMaliciousFound, Integer totalSuspiciousFound, String packageName,
			PackageInfoClassificationBean packageInfoClassification) {
		
		this.totalOfPackagesToBeAnalyzed = totalOfPackagesToBeAnalyzed;
		this.totalOfPackagesAlreadyAnalyzed = totalOfPackagesAlreadyAnalyzed;
		this.totalMaliciousFound = totalMaliciousFound;
		this.totalSuspiciousFound = totalSuspiciousFound;
		this.packageName = packageName;
		this.packageInfoClassification = packageInfoClassification;
	}
	
	public Integer getTotalOfPackagesToBeAnalyzed() {
		return totalOfPackagesToBeAnalyzed;
	}

	/**
	 * ScanManager passes the 1-based count of packages classified so far; packages whose info
	 * cannot be read are not counted, so this can end below the total.
	 */
	public Integer getTotalOfPackagesAlreadyAnalyzed() {
		return totalOfPackagesAlreadyAnalyzed;
	}

	public Integer getTotalMaliciousFound() {
		return totalMaliciousFound;
	}

	public Integer getTotalSuspiciousFound() {
		return totalSuspiciousFound;
	}

	public PackageInfoClassificationBean getPackageInfoClassification() {
		return packageInfoClassification;
	}

	public String getPackageName() {
		return packageName;
	}

}
