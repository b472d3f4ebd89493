/*
 * Keeps one shared Android Context in a static field and uses it to reach the files directory, the
 * telephony and Wi-Fi services, and to build symmetric ciphers from a string key. Every
 * context-based method needs setContext or setActivity to have been called first, which
 * DeviceInfo.initialize does. The cipher helpers return Base64 text when encrypting and plain text
 * when decrypting, and return null on failure.
 */
package br.com.garbelor.device.protector;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

/*

    DeviceHelper 

    Holds the application context and gives access to the telephony and 
    wifi services and to simple cipher helpers.

*/

public abstract class DeviceHelper {

    /**
     * Shared by every method in the class; setContext and setActivity both write this same field.
     */
    private static Context mApplicationContext;	
 
    public static String getAppPath () {
		
        return mApplicationContext.getFilesDir ().getPath ();
    }

    @Deprecated
    public static Context getActivity () {
		
        return mApplicationContext;
    }

    public static Context getContext () {
		
        return mApplicationContext;
    }

    public static void setContext (Context context) {

	    mApplicationContext = context;
    } 

    @Deprecated
    public static void setActivity (Context activity) {

		mApplicationContext = activity;
    }   

    public static TelephonyManager getTelephonyManager () {

        return (TelephonyManager) mApplicationContext.getSystemService (Context.TELEPHONY_SERVICE);
    }
	
    /**
     * Returns the current Wi-Fi connection info rather than the manager, or null when the service
     * or call fails.
     */
    public static WifiInfo getWifiManager () {
	
        try {
			
             WifiManager wifi; 

             wifi = (WifiManager) mApplicationContext.getSystemService (Context.WIFI_SERVICE);
		
             WifiInfo wifiInfo = wifi.getConnectionInfo (); 
		
             return wifiInfo; 
        } catch (Exception ex) {
			
             Log.v ("WIFI", ex.getMessage ());
        }
		
        return null; 
    }

    /**
     * The key is the string's bytes in the default charset; any failure in lookup or init is
     * logged and gives null.
     */
    public static Cipher getCipherInstance (String transformation, String algorithm, String provider, int mode, String secretKeyStr) {
		
        Cipher cipher = null;
		
        try {
				
            cipher = Cipher.getInstance (transformation, provider);
				
            cipher.init (mode, new SecretKeySpec (secretKeyStr.getBytes (), algorithm));
		
        } catch (Exception e) {
            Log.e ("ERRO", e.getMessage ());
            e.printStackTrace ();
            return null;
        } 
		
        return cipher; 
    }
	
    /**
     * Encrypts with the cipher from getCipherInstance and returns Base64 text; null means the
     * cipher could not be made or encryption failed.
     */
    public static String cipherString (String transformation, String algorithm, String provider, int mode, String secretKeyStr, String message) {
			
        try {
			
            Cipher cipher;
			
            cipher = getCipherInstance (transformation, algorithm, provider, mode, secretKeyStr);

            if (cipher == null) {
                return null;
            }
				
            cipher.init (mode, new SecretKeySpec (secretKeyStr.getBytes (), algorithm));
			
            byte[] cipherText;
			
            cipherText = cipher.doFinal (message.getBytes ());
		
            return new String (Base64.encode (cipherText)); 
        } catch (GeneralSecurityException e) {
			
            return null;
        }
    }
	
    /**
     * The caller's mode is used as given, so it must be a decrypt mode for this to reverse
     * cipherString; only GeneralSecurityException becomes null, while other exceptions propagate.
     */
    public static String decipherString (String transformation, String algorithm, String provider, int mode, String secretKeyStr, String message) {
		
        try {
				
            Cipher cipher; 
			
            cipher = getCipherInstance (transformation, algorithm, provider, mode, secretKeyStr);

            if (cipher == null) {
                return null;
            }
				
            cipher.init (mode, new SecretKeySpec (secretKeyStr.getBytes (), algorithm));
			
            byte[] plainText; 
			
            // The message is Base64-decoded first, matching the encoding that cipherString
            // produces.
            plainText = cipher.doFinal (Base64.decode (message)); 
		
            return new String (plainText); 
        } catch (GeneralSecurityException e) {
			
            return null; 
        }					
    }
}
