/*
 * Turns a package's activities into a 0/1 vector aligned with the blacklist's activity names: slot
 * i is 1 when the package declares an activity whose name equals blacklist entry i.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;

import java.util.Arrays;
import java.util.List;

public class ActivitiesMetricsExtractor implements IMetricsExtractor {

	@Override
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo, BlacklistBean blacklist) {
		int[] result = new int[blacklist.getActivities().length];
		ActivityInfo[] activitiesInfo = packageInfo.activities;
		List<String> activities = Arrays.asList(blacklist.getActivities());
		
		// With no activities declared, all slots stay 0, but the vector keeps the blacklist length
		// so offsets stay aligned when vectors are concatenated.
		if (activitiesInfo == null) {
			return result;
		}
		
		int index = 0;
		for (String activity : activities) {
			for (ActivityInfo info : activitiesInfo) {
			    if (activity.equals(info.name)) {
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
