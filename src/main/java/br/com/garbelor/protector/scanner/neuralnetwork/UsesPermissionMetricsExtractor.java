/*
 * Turns the names in packageInfo.permissions into a 0/1 vector aligned with the blacklist's
 * permission names: slot i is 1 when some entry's name equals blacklist permission i.
 */
package br.com.garbelor.protector.scanner.neuralnetwork;

import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import br.com.garbelor.protector.scanner.neuralnetwork.beans.BlacklistBean;

import java.util.Arrays;
import java.util.List;

public class UsesPermissionMetricsExtractor implements IMetricsExtractor {

	@Override
	public int[] extractMetricsFromPackageInfo(PackageInfo packageInfo, BlacklistBean blacklist) {
		int[] result = new int[blacklist.getPermissions().length];
		PermissionInfo[] permissionInfo = packageInfo.permissions;
		List<String> permissions = Arrays.asList(blacklist.getPermissions());
		
		// When the array is null, the result stays all zero at blacklist length, keeping the
		// permission block the same size for every package.
		if (permissionInfo == null) {
			return result;
		}
		
		int index = 0;
		for (String permission : permissions) {
			for (PermissionInfo info : permissionInfo) {
			    if (permission.equals(info.name)) {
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
