/*
 * Contract for turning a PackageInfo into an int feature vector, using either a given blacklist or
 * one the implementation holds.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

import android.content.pm.PackageInfo;

import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;

public interface IMetricsExtractor {
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo);
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo, BlacklistBean blacklist);
}
