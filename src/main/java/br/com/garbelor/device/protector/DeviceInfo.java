/*
 * Reports device and runtime identity values: the Android ID, fields from android.os.Build, and
 * JVM system properties. initialize must be called before getAndroidId can succeed, and it also
 * stores the context in DeviceHelper so both classes share it. Most getters turn a missing value
 * into an empty string, so callers can concatenate results without null checks.
 */
package br.com.garbelor.device.protector;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class DeviceInfo {

    /**
     * Used only by getAndroidId and getContext; the Build and system-property getters do not need
     * it.
     */
    private static Context appContext;	 

    /**
     * Sets only this class's context; initialize also sets DeviceHelper's.
     */
    @Deprecated
    public static void setContext (Context context) {
        
         appContext = context;
    }

    /**
     * Sets both this class and DeviceHelper to the same context so their getters work from one
     * call.
     */
    public static void initialize (Context act) {

	appContext = act;
	
	DeviceHelper.setContext (act);
    }
 
    public static String getAndroidId () {
		
        // Returns an empty string both when no ID is set and when the lookup throws, such as
        // before initialize has run.
        try {
			
       	     String android_id = Settings.Secure.getString (appContext.getContentResolver (), Settings.Secure.ANDROID_ID);
			
             if (android_id == null)
			
		 android_id = "";
			
             return android_id;
        } catch (Exception ex) {
			
             return "";
        }
    }

    public static Context getContext () {
		
        return appContext; 
    }

    public static String getBuildRelease () {
	
        // The Build getters below all follow the same rule: a null field becomes "" so the result
        // is never null.
        String br = Build.VERSION.RELEASE;
		
        br = (br == null) ? "" : br;
		
        return br;
    }

    public static String getBuildIncremental () {
		
        String bi = Build.VERSION.INCREMENTAL;
		
        bi = (bi == null) ? "" : bi;
		
        return bi;
    }

    public static String getBuildSDKVersion () {
		
        String bSDK = Build.VERSION.SDK;
		
        bSDK = (bSDK == null) ? "" : bSDK;
		
        return bSDK;
    }

    public static String getBuildDevice () {
		
        String bDevice = Build.DEVICE;
		
        bDevice = (bDevice == null) ? "" : bDevice;
		
        return bDevice;
    }

    public static String getBuildBoard () {
		
        String bBoard = Build.BOARD;
		
        bBoard = (bBoard == null) ? "" : bBoard;
		
        return bBoard; 
    }
	
    public static String getBuildBrand () {
		
        String bBrand = Build.BRAND; 
		
        bBrand = (bBrand == null) ? "" : bBrand;
		
        return bBrand; 
    }

    public static String getBuildFingerprint () {
		
        String fp = Build.FINGERPRINT;
	
        fp = (fp == null) ? "" : fp;
		
        return fp;
    }

    public static String getDisplay () {
	
        String display = Build.DISPLAY;
		
        display = (display == null) ? "" : display;
		
        return display; 
    }

    public static String getManufacturer () {

        String mc = Build.MANUFACTURER;
		
        mc = (mc == null) ? "" : mc;

        return mc;
    }


    public static String getCPUAbi () {
		
        String abi = Build.CPU_ABI;
		
        abi = (abi == null) ? "" : abi;
		
        return abi;
    }

    public static String getModel () {
		
        String model = Build.MODEL;
		
        model = (model == null) ? "" : model;
		
        return model;
    }
		
    public static String getHostName () {
	
        String host = Build.HOST;
				
        host = (host == null) ? "" : host;
				
        return host;
    }
			
    public static String getProduct () {
		
        String product = Build.PRODUCT;
		
        product = (product == null) ? "" : product;
		
        return product;
    }
			
    public static String getType () {
	
        String type = Build.TYPE;
		
        type = (type == null) ? "" : type;
		
        return type;
    }
			
    public static String getUser () {
			
        String user = Build.USER;
		
        user = (user == null) ? "" : user;
		
        return user;
    }
			
    public static String getKernelVersion () {

	// Joins the two properties as "<os.name> - <os.version>"; unlike the other getters, this one
	// has no empty-string fallback.
	String kernel = System.getProperty ("os.name") + " - " + System.getProperty ("os.version");
		
        return kernel;
    }
			
    public static String getJavaVersion () {

        // Uses the VM version property, which may differ from a Java language version.
        String javavm = System.getProperty ("java.vm.version");
		
        javavm = (javavm == null) ? "" : javavm;
		
        return javavm;
    }
			
    public static String getOsArch () {
	
	String osArch = System.getProperty ("os.arch");
				
        osArch = (osArch == null) ? "" : osArch;
			
        return osArch;
    }	

}
