/*
 * Builds one feature vector for a package by concatenating the per-category 0/1 vectors in a fixed
 * order: permissions, services, receivers, then activities. Each block is as long as the matching
 * blacklist array, so each position maps to the same blacklist entry whatever the package
 * declares. The one-argument form uses the blacklist given at construction.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

import android.content.pm.PackageInfo;

import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;

public class GeneralMetricsExtractor implements IMetricsExtractor {
	private BlacklistBean blacklist;
	
	public GeneralMetricsExtractor(BlacklistBean blacklist) {
		this.blacklist = blacklist;
	}
	
	public double[] concatenateDouble(double[] dest, int initialPosition) {
	    double[] ret = new double[dest.length];
	    for (int i = initialPosition; i < dest.length; i++) {
	    	ret[i] = dest[i];
	    }
	    return ret;
	}
	
	@Override
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo, BlacklistBean blacklist) {
		// Example: 3 permissions, 2 services, 1 receiver and 4 activities give a 10-slot array,
		// with services starting at 3, the receiver at 5 and activities at 6.
		int[] data = new int[blacklist.getPermissions().length + blacklist.getServices().length + blacklist.getReceivers().length + blacklist.getActivities().length];
		int lastIndex = 0;
	    
		UsesPermissionMetricsExtractor mpe = new UsesPermissionMetricsExtractor();
	    int[] dataPermission = mpe.extractMetricsFromPackageInfo(packageInfo, blacklist);
	    for (int i: dataPermission) {
	    	data[lastIndex] = i;
	    	lastIndex++;
	    }
	    
	    ServicesMetricsExtractor se = new ServicesMetricsExtractor();
	    int[] dataService = se.extractMetricsFromPackageInfo(packageInfo, blacklist);
	    for (int i: dataService) {
	    	data[lastIndex] = i;
	    	lastIndex++;
	    }
	    
	    ReceiversMetricsExtractor re = new ReceiversMetricsExtractor();
	    int[] dataReceiver = re.extractMetricsFromPackageInfo(packageInfo, blacklist);
	    for (int i: dataReceiver) {
	    	data[lastIndex] = i;
	    	lastIndex++;
	    }
	    
	    ActivitiesMetricsExtractor ae = new ActivitiesMetricsExtractor();
	    int[] dataActivity = ae.extractMetricsFromPackageInfo(packageInfo, blacklist);
	    for (int i: dataActivity) {
	    	data[lastIndex] = i;
	    	lastIndex++;
	    }
	    
		return data;
	}

	@Override
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo) {
		// Delegates with the stored blacklist; a null blacklist fails on the first getPermissions
		// call.
		return this.extractMetricsFromPackageInfo(packageInfo, this.blacklist);
	}
}
