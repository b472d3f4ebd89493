/*
 * Builds and runs the pieces of a signature-database update: it chains per-file download, unzip,
 * signature check, import and registration steps, then appends the final database update step. It
 * also checks files with MD5 and RSA signatures, turns package classifications into detection
 * beans and stored events, and sends unsent events through an IEventSender. It decides whether the
 * current network may be used from Wi-Fi, mobile and other-network flags. Most methods are static
 * and take their context and database facades as arguments. The instance methods use the reader
 * and writer facades passed to the constructor.
 */
package br.com.garbelor.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import br.com.garbelor.protector.IEventSender;
import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.entities.DescriptorEntity;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.entities.SignatureFileEntity;
import br.com.garbelor.protector.databaseupdate.beans.DescriptorBean;
import br.com.garbelor.protector.databaseupdate.beans.SignatureFileBean;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.handler.DatabaseUpdateHandler;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;
import br.com.garbelor.protector.databaseupdate.processors.ComponentChain;
import br.com.garbelor.protector.databaseupdate.processors.ServerFileDownloader;
import br.com.garbelor.protector.databaseupdate.processors.ZipExtractor;
import br.com.garbelor.protector.databaseupdate.processors.SignatureVerifier;
import br.com.garbelor.protector.databaseupdate.processors.DatabaseServiceUpdateProcessor;
import br.com.garbelor.protector.databaseupdate.processors.loading.SignatureFileBuilder;
import br.com.garbelor.protector.databaseupdate.processors.loading.SignatureFileImporter;
import br.com.garbelor.protector.databaseupdate.download.FileDownloader;
import br.com.garbelor.protector.events.MalwareDetectionEvent;
import br.com.garbelor.protector.events.beans.MalwareDetectionBean;
import br.com.garbelor.protector.events.beans.MalwareEventTypeEnum;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.scanner.beans.AnalyzerBean;
import br.com.garbelor.protector.scanner.beans.AnalyzerEnum;
import br.com.garbelor.protector.scanner.beans.ClassificationBean;
import br.com.garbelor.protector.scanner.beans.ClassificationEnum;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;
import br.com.garbelor.protector.utils.Checksum;
import br.com.garbelor.protector.utils.DebugLogger;
import br.com.garbelor.protector.validators.DatabaseFileValidator;
import br.com.garbelor.protector.validators.IValidatorFileAlreadyExists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProtectorHelper {
	
	/**
	 * Context and database facades used only by the instance methods markAsTrusted and
	 * sendPendingEvents; they are set once in the constructor.
	 */
	private IApplicationContext applicationContext;
	private ISignatureDatabaseWriterFacade writerFacade;
	private ISignatureDatabaseReaderFacade readerFacade;
        

    // Calculate the MD5 hash of a file in Hexadecimal as String
    public static String computeMd5(String filePath) throws NoSuchAlgorithmException, IOException {
    		
        // Reads the file in 1024-byte chunks and stops only on -1, so a read returning 0 adds
        // nothing and the loop continues; the stream is closed in finally even when a read throws.
        InputStream fis = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        try {
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            fis.close();
        }
        byte[] hash = complete.digest();
    		
        String result = "";
    		
        for (int i = 0; i < hash.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two; for byte
            // 0x0A, 0x10A gives "10a", then "0a", so the result is always 32 characters.
            result += Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
        }
    		
        return result;
    }
    
        
    //creates a chain-of-responsabilities component that download a file from an specific server
    public static IComponent createFileComponent(IApplicationContext applicationContext, String urlDownloadPath, File fileTarget, 
    		                              DatabaseUpdateHandler databaseUpdateHandler, 
	                                      int filesCount, int currentFileIndex, IValidatorFileAlreadyExists validatorFileExists) {
			
        // Wraps a FileDownloader bound to the context; filesCount and currentFileIndex are passed
        // through so the handler can be told which file of how many is downloading.
        return new ServerFileDownloader(
                new FileDownloader(applicationContext), urlDownloadPath, fileTarget, 
                databaseUpdateHandler, filesCount, currentFileIndex, validatorFileExists);
    }
    
    /**
     * createUpdateProcess passes the unzip password as key, and the archive is extracted from file
     * into fileTargetTmpDir.
     */
    public static IComponent createZipComponent(DatabaseUpdateHandler databaseUpdateHandler, File file, File fileTargetTmpDir, String key) {
    	
    	return new ZipExtractor(databaseUpdateHandler, new br.com.garbelor.zip.ZipArchiver(), key, file, fileTargetTmpDir);
    }    
    
    /**
     * Returns one ComponentChain holding five steps per signature file from newVersion, starting
     * at the last imported file, followed by a single database service update step.
     */
    public static IComponent createUpdateProcess(
    		IApplicationContext applicationContext, String urlPath, DescriptorBean newVersion, DescriptorEntity oldVersion,  
    		String unzipPass, PublicKey signatureKey, ISignatureDatabaseReaderFacade signatureDatabaseReader, DatabaseUpdateHandler handler ) throws UserStoppedUpdateException {

	    ComponentChain chain = new ComponentChain(handler);
	
	    File sigFileTmpDir = br.com.garbelor.protector.utils.FileUtils.getSignatureTmpDir(applicationContext);
		
		
	    DatabaseServiceUpdateProcessor databaseServiceUpdateProcessor = 
		    new DatabaseServiceUpdateProcessor(handler, sigFileTmpDir);
	
	    // encontrar o ultimo arquivo para comparar com a nova atualização e apenas baixar a diferença
        SignatureFileEntity lastFile = getLatestSignatureFile(signatureDatabaseReader);
        String[] newFiles = newVersion.getFiles();
        int indexOfLastFile = -1;
        if(lastFile != null) {
        	// Arrays.binarySearch requires newVersion's file names to be sorted ascending; the
        	// stored name loses ".db" so it can match the bare names in the descriptor.
        	indexOfLastFile = Arrays.binarySearch(newFiles, lastFile.getName().replace(".db", ""));
        }
        
       // A negative search result (name not present) or no imported file at all restarts from
       // index 0, so every file in the descriptor is processed.
       if(indexOfLastFile < 0) {
    	   indexOfLastFile = 0;
       }
        
       List<SignatureFileEntity> oldSignatureFiles = oldVersion.getSignatureFiles();
        
	    // A found index is kept rather than advanced, so the last imported file is processed
	    // again; for files {"a","b","c"} and last file "b.db", the index is 1, totalFiles is 2 and
	    // "b" and "c" are numbered 1 and 2.
	    int totalFiles = newVersion.getFiles().length - indexOfLastFile;
	    
	    int currentFile = 1;
	    for (int idx = indexOfLastFile; idx < newFiles.length; idx++) {
			String currentDownload = urlPath + "/" + newFiles[idx];

			// Each file downloads to sigFileTmpDir/<name> and extracts to
			// sigFileTmpDir/decompressed_<name>, so separate files never share an extraction
			// directory.
			File tmpFile = new File(sigFileTmpDir + "/" + newFiles[idx]  );
			File tmpDecompressedDir = new File(sigFileTmpDir + "/decompressed_" + newFiles[idx]  );
	
			IComponent downloadSigFileProcess = 
				createFileComponent(
						applicationContext,
						currentDownload, 
						tmpFile, 
						handler, 
						totalFiles, 
						currentFile, 
						new DatabaseFileValidator(
								applicationContext,
								tmpFile,
								unzipPass,
								signatureKey));
			
			IComponent zipExtractorProcess = createZipComponent(handler, tmpFile, tmpDecompressedDir, unzipPass);

			// The archive is expected to contain <name>.db and <name>.sig; the verifier and
			// importer read these paths directly after extraction.
			File tmpDbFile = new File(tmpDecompressedDir + "/" + newFiles[idx] + ".db");
			File tmpSigFile = new File(tmpDecompressedDir + "/" + newFiles[idx] + ".sig");

			IComponent verifyingSignatureProcess = 
				new SignatureVerifier(handler, tmpDbFile, signatureKey, tmpSigFile);		
			

			// The same bean instance is handed to both the importer and the builder, which is the
			// only link between those two steps.
			SignatureFileBean signatureFileBean = new SignatureFileBean();
			
			IComponent importSaasFileProcess = 
				new SignatureFileImporter(handler, tmpDbFile,signatureFileBean);
						
			IComponent registeringSaasFileComponent =
				new SignatureFileBuilder(handler,oldVersion,signatureFileBean,oldSignatureFiles.get(idx));
						
			// Order per file is download, unzip, verify, import, register; each step relies on the
			// files or bean left by the one before it.
			chain.addComponent(downloadSigFileProcess);
			chain.addComponent(zipExtractorProcess);
			chain.addComponent(verifyingSignatureProcess);
			chain.addComponent(importSaasFileProcess);
			chain.addComponent(registeringSaasFileComponent);
			
			
			currentFile++;
	    }

		// Added once after the loop, so the service update runs only after all per-file steps in
		// the chain.
		chain.addComponent(databaseServiceUpdateProcessor);
	    
	    return chain;
    }

    /**
     * Get latest database signature file imported.
     * 
     * @return a <code>SignatureFileEntity</code> object representing latest signature file imported. If there are no signature file
     *         imported on the database, return null.
     */
    private static SignatureFileEntity getLatestSignatureFile(ISignatureDatabaseReaderFacade facade) {
    	
    	// Called outside the try, so an exception from the facade propagates to the caller; only
    	// failures while scanning the list return null.
    	List<SignatureFileEntity> files = facade.getSignaturesFilesFromAll();
    	
    	try
    	{
	    	// Starting at 0 means entries with id 0 or below are never chosen; an empty list
	    	// returns null.
	    	int max = 0;
	    	SignatureFileEntity lastFile = null;
	    	for (SignatureFileEntity file : files) {
				if(file.getId() > max) {
					max = file.getId();
					lastFile = file;
				}
			}
	
	    	return lastFile;
    	}
    	catch (Exception ex) {
    		
    	}
    	
    	return null;
    }    
    
    
    /**
     * Reads all the contents from a file and returns the contents as a byte[]
     * 
     * @param file
     *            file to be read from
     * @return contents of the file
     * @throws IOException
     *             thrown whenever the file could not be completely read
     */
    public static byte [] readFileBytes(File file) throws IOException {
    	// The null check throws before any stream is opened.
    	if (file == null) throw new InvalidParameterException("file is null");
        FileInputStream   fis = null;
        long              len = 0;
        byte []           buf = null;
        int               ret = 0;
        int               pos = 0;
        fis = new FileInputStream(file);
        len = file.length();
        // The buffer is sized from file.length() at call time; an empty file yields a zero-length
        // array.
        buf = new byte[(int) len];
        try {
            while (pos < buf.length && (ret = fis.read(buf, pos, buf.length - pos)) >= 0) pos += ret;
        } finally {
            fis.close();
        }
        // Ends early only on end of stream; a file that shrank after its length was read fails
        // here instead of returning a partly filled buffer.
        if (pos < buf.length) throw new IOException("Could not completely read file " + file.getName());
        return buf;
    }    
    
    public static boolean verifySignature(File signedFile, PublicKey signatureKey, File sigFile) throws Exception {
        
    	// Null arguments throw before the try block, so they are not turned into a false result.
    	if (signedFile == null || signatureKey == null || sigFile == null) throw new InvalidParameterException("null parameter");
        boolean      verifies   = false;

        String algorithm = new String(new byte[] { 'S', 'H', 'A', '1', 'w', 'i', 't', 'h', 'R', 'S', 'A' });
        try
        {
            byte[] signedBytes = readFileBytes(signedFile);
            byte[] signature     = readFileBytes(sigFile);
            // The signature is checked against the bytes of the lowercase MD5 hex string of the
            // file, not the raw file bytes, so the .sig must be made over that same text.
            String md5 = md5Hex(signedBytes);
            verifies = br.com.garbelor.crypto.RsaCipher.verifySignature(
            		algorithm, md5.getBytes(), signatureKey, signature);            
        }
        catch (Exception e)
        {
                // Any failure while reading or verifying, including a null result from md5Hex, is
                // reported as false rather than thrown.
                verifies = false;
        }
        return verifies;

    }    
    
    public static MalwareDetectionBean createMalwareDetectionBean(IApplicationContext applicationContext, MalwareEventTypeEnum eventType,
    		PackageInfoClassificationBean packageInfoClassificationBean,
    		ISignatureDatabaseReaderFacade readerFacade) {
    	
        ApplicationInfo applicationInfo = packageInfoClassificationBean.getApplicationInfo();
        String packageName = applicationInfo.packageName;
        Date appInstallDate = readerFacade.getAppInstallDate();
        Date detectionDate = Calendar.getInstance().getTime();
        ClassificationEnum classification = packageInfoClassificationBean.getClassificationBean().getClassification();
        // The package name is used as the display name unless the package manager can supply a
        // label.
        String applicationName = packageName;
        
        try
		{
			applicationName = applicationContext.getPackageManager()
					.getApplicationLabel(applicationInfo).toString();
		}
		catch (Exception ex)
		{
			
		}
		// The version code comes from the host application's own package, not the scanned one, and
		// stays "0" if it cannot be read.
		String appVersionCode = "0";
		try
		{
		    appVersionCode =String.valueOf(applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).versionCode);
		}
		catch (Exception ex)
		{
		    (new DebugLogger(applicationContext)).logDebug("Erro trying to get versionCode. Provide this information in your AndroidManifest.xml.", ex);
		}
	   
		
		
		String md5 = "";
        try {
			// A package that cannot be found gives an empty checksum rather than failing the whole
			// bean.
			md5 = Checksum.getPackageChecksum(applicationContext, packageName);
		} catch (PackageManager.NameNotFoundException e) {
			md5 = "";
		}        
        
        return new MalwareDetectionBean(applicationContext, appInstallDate,eventType, 
        		packageName, applicationName, md5, packageInfoClassificationBean.getAnalyzerBean().getAnalyzer(), 
        		classification, applicationInfo.sourceDir,detectionDate,appVersionCode);
    }	
    
    public static EventEntity createEventEntity(IApplicationContext applicationContext, MalwareEventTypeEnum eventType,
    		PackageInfoClassificationBean packageInfoClassificationBean,
    		ISignatureDatabaseReaderFacade readerFacade) {
    	
        MalwareDetectionBean malwareDetectionBean = 
        	createMalwareDetectionBean(applicationContext, eventType, 										
        		packageInfoClassificationBean,
        		readerFacade);
        
        // New events always start in WAITING; sendPendingEvents later moves them to SENT.
        return new EventEntity(malwareDetectionBean.getPackageName(), malwareDetectionBean.getApplicationName(), eventType, EventEntity.EventSenderStateEnum.WAITING, malwareDetectionBean.getClassification(), malwareDetectionBean.getMd5(), malwareDetectionBean.getAnalyzer(),
        		malwareDetectionBean.getFilePath(), malwareDetectionBean.getDetectionDate(),malwareDetectionBean.getApplicationLayerVersion());
    }    
 
	public ProtectorHelper(IApplicationContext applicationContext,
			ISignatureDatabaseWriterFacade writerFacade,
			ISignatureDatabaseReaderFacade readerFacade) {
		
		super();
		this.applicationContext = applicationContext;
		this.readerFacade = readerFacade;
		this.writerFacade = writerFacade;
	}

	/**
	 * Throws NameNotFoundException before anything is saved when the package is not installed.
	 */
	public void markAsTrusted (String packageName, MalwareEventTypeEnum eventType) throws PackageManager.NameNotFoundException {
		
		 PackageInfo packageInfo = this.applicationContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
		 ClassificationBean classificationBean = new ClassificationBean();
		 // TRUSTED with analyzer USER_TRUSTED_LIST marks the event as a user decision rather than
		 // a scan result.
		 classificationBean.setClassification(ClassificationEnum.TRUSTED);
		 AnalyzerBean analyzerBean = new AnalyzerBean();
		 analyzerBean.setAnalyzer(AnalyzerEnum.USER_TRUSTED_LIST);
		 PackageInfoClassificationBean pBean = new PackageInfoClassificationBean(packageInfo.applicationInfo, classificationBean, analyzerBean);
		 EventEntity eventEntity = createEventEntity(applicationContext, eventType, pBean, readerFacade);
		 this.writerFacade.saveEvent(eventEntity);
	}
	
	public boolean  sendPendingEvents (IEventSender sender) {
		
		// Events are rebuilt into MalwareDetectionBeans, formatted by one MalwareDetectionEvent
		// and sent one at a time.
		List<EventEntity> events = this.readerFacade.getEventsNotSent();
		
		if (events != null && events.size () >= 0) {
			
			MalwareDetectionEvent malwareDetectionEvent = new MalwareDetectionEvent ();
			
			for (EventEntity event : events) {
				
				MalwareDetectionBean malwareDetectionBean = new MalwareDetectionBean (
					this.applicationContext, 
					readerFacade.getAppInstallDate (), 
					event.getType (), 
					event.getPackageName (), 
					event.getApplicationName(), 
					event.getHash(), 
					event.getAnalyzer(), 
					event.getClassification (), 
					event.getFilePath (), 
					event.getDetectionDate(), 
					event.getApplicationLayerVersion()
					);
				
				// Each event is marked SENT and saved right after its own successful send, so a
				// later failure does not undo earlier ones.
				if (sender.sendEvent (
					malwareDetectionEvent.generateEventString(malwareDetectionBean))) {
						
					event.setSenderState(EventEntity.EventSenderStateEnum.SENT);
					writerFacade.updateEvent(event);
				} else {
						
					// Stops at the first failed send; that event and the rest stay unsent for the
					// next call.
					return false;
				}
			}
		} 
		
		// Also reached when the reader returns null, so no events counts as success.
		return true;
	}
			
	/**
	 * Returns true only when an active network exists, is connected or connecting, and matches an
	 * allowed category; with no active network it returns false.
	 */
	public static boolean isNetworkAllowed(IApplicationContext applicationContext, boolean allowWiFi, boolean allowMobileData, 
		boolean allowOtherNetworks ) {
			
	    	boolean networkAllowed = false;
			  	
		ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		NetworkInfo aNet = null;
	    
		try {
				
	          aNet = cm.getActiveNetworkInfo();
		} catch (Exception ex) {}
	    
		TelephonyManager tm = null;
					
		try { 
			tm = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE); 
		} catch (Exception e) {}
			
		// The three checks run in order, and each later check runs only if the earlier ones did
		// not already allow the network.
		if (aNet != null) { 
		 		
			if (allowWiFi && aNet.getType () == ConnectivityManager.TYPE_WIFI) {
					
		            networkAllowed = aNet.isConnectedOrConnecting();
		        }
		 
		        if (!networkAllowed 
		        		&& allowMobileData) {
		            
		        		// Without a TelephonyManager, roaming cannot be checked, so the active
		        		// network is accepted whatever its type when mobile data is allowed.
		        		if (tm == null) {
		        			networkAllowed = aNet.isConnectedOrConnecting(); 
		        		} else if (isMobileNonRoaming(aNet,tm)) {
		            	
		        				networkAllowed = aNet.isConnectedOrConnecting();
		        		}
		        }
		        
		        if (!networkAllowed 
		        		&& allowOtherNetworks) {
		            
		        		// Other means neither Wi-Fi nor non-roaming mobile, so a roaming mobile
		        		// network passes only here; for example, roaming with only allowMobileData
		        		// set returns false.
		        		if (aNet.getType () != ConnectivityManager.TYPE_WIFI &&
		                	!isMobileNonRoaming(aNet,tm)) {
		            			
		        			networkAllowed = aNet.isConnectedOrConnecting(); 
		        		} 			            
		        }
		 }
		 
		 return networkAllowed;
	}
	
	private static boolean isMobileNonRoaming(NetworkInfo netInfo, TelephonyManager tm) {
    		
        // Counts as mobile non-roaming only for TYPE_MOBILE while the telephony service reports no
        // roaming.
        return	 
	        	netInfo.getType () == ConnectivityManager.TYPE_MOBILE &&
	        			!tm.isNetworkRoaming();
    }
	
	/**
	 * Returns null when the MD5 digest is unavailable; otherwise a 32-character lowercase hex
	 * string.
	 */
	public static String md5Hex (byte[] buf) {
	
		MessageDigest digest = null;
		try {
			
			digest = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		}
		
		if (digest == null) {
			return null;
		}

		digest.update(buf);

		byte[] m = digest.digest();

		StringBuilder ret = new StringBuilder();

		for (int i = 0; i < m.length; i++) {
			int bt =  m[i];
			int low = bt & 0x0f;
			// The high nibble is isolated and shifted back, so when it is zero the byte prints as
			// one hex digit and a '0' is added first; for -1, low is 15 and hig becomes 240,
			// giving 255 and "ff", while 0x0A gives "0" plus "a".
			int hig = (bt >> 4) & 0x0f;
			hig <<= 4;
			if (hig == 0)
				ret.append('0');
			bt = hig | low;
			ret.append(Integer.toHexString(bt));
		}
		return ret.toString();
	}
	/**
	 * Strings that are empty or contain only whitespace count as blank, the same as null.
	 */
	public static boolean isNullOrBlank(String string) {
		if (string == null)
			return true;
		else if (string.trim().equals(""))
			return true;
		return false;
	}
	
}
