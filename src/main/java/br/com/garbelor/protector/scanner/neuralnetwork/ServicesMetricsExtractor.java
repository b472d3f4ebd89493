/*
 * Turns a package's services into a 0/1 vector aligned with the blacklist's service names: slot i
 * is 1 when a declared service's name equals blacklist entry i.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;

import java.util.Arrays;
import java.util.List;

public class ServicesMetricsExtractor implements IMetricsExtractor {

	@Override
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo, BlacklistBean blacklist) {
		int[] result = new int[blacklist.getServices().length];
		ServiceInfo[] servicesInfo = packageInfo.services;
		List<String> services = Arrays.asList(blacklist.getServices());
		
		// With no services, an all-zero vector of blacklist length is returned, so block offsets
		// in a combined vector still hold.
		if (servicesInfo == null) {
			return result;
		}
		
		int index = 0;
		for (String service : services) {
			for (ServiceInfo info : servicesInfo) {
			    if (service.equals(info.name)) {
			    	result[index] = 1; 
			    	break;
			    } else {
			    	result[index] = 0; 
			    }
			}
			index++;
		}
		return result;
	}

	@Override
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo) {
		return new int[0];
	}

}
