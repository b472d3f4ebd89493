/*
 * Computes an MD5 hash of a file in native code and checksums an installed package by hashing the
 * file at its sourceDir path. The native library is loaded when the class is first initialized, so
 * a missing library fails that initialization.
 */
package br.com.garbelor.protector.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import br.com.garbelor.protector.android.IApplicationContext;

public class Checksum
{
	static
	{
		System.loadLibrary("ProtectorNative"); 
	}
	
	/**
	 * Get the File MD5 HASH
	 * @param sPath
	 */
	public native String getFileMD5(String sPath);
	

	/**
	 * Get Package Checksum
	 * @throws NameNotFoundException 
	 */
	public static String getPackageChecksum(IApplicationContext ctx, String sPkgName) throws PackageManager.NameNotFoundException
	{
		ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(sPkgName, PackageManager.GET_META_DATA);
		return new Checksum().getFileMD5(appInfo.sourceDir);
	}

}
