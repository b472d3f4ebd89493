/*
 * Classifies installed packages, either one at a time or in a full device scan, by checking a user
 * trusted list before passing the package to a native scanner. A package counts as trusted only
 * when its name is listed and its current checksum equals the stored MD5. Otherwise the native
 * scanPackage result decides, and malicious or suspect verdicts are saved as events through the
 * writer facade. scanDevice wraps scanInstalledPackages in a class-wide flag, so only one device
 * scan runs at a time across all instances. That scan reports per-package progress, counts and a
 * final STOPPED or FINISHED status to the registered ScannerHandler.
 */
package br.com.garbelor.protector.scanner.managers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.databaseconnection.entities.TrustedEntity;
import br.com.garbelor.protector.events.beans.MalwareEventTypeEnum;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.ScanDeviceIsRunningException;
import br.com.garbelor.protector.scanner.beans.AnalyzerBean;
import br.com.garbelor.protector.scanner.beans.AnalyzerEnum;
import br.com.garbelor.protector.scanner.beans.ClassificationBean;
import br.com.garbelor.protector.scanner.beans.ClassificationEnum;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;
import br.com.garbelor.protector.scanner.handler.ScannerHandler;
import br.com.garbelor.protector.scanner.handler.ScannerMessage;
import br.com.garbelor.protector.scanner.handler.ScannerStatusEnum;
import br.com.garbelor.protector.utils.Checksum;
import br.com.garbelor.protector.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class ScanManager {
	private IApplicationContext context;
	private ISignatureDatabaseReaderFacade readerFacade;
	private ISignatureDatabaseWriterFacade writerFacade;
	/**
	 * Static flag that is true while any instance is inside scanDevice; it is cleared in that
	 * method's finally block.
	 */
	private static volatile Boolean scanning = false;
	/**
	 * No-op handler, so scans can report without null checks; the constructor always replaces it
	 * through setHandler.
	 */
	private ScannerHandler handler = new ScannerHandler(){

		@Override
		protected void handlerMessage(ScannerMessage sm) {}

		@Override
		protected void handlerStatus(ScannerStatusEnum sse) {}
		
	};
	
	  static { 
		  // Runs once when the class is initialized; if the native library providing scanPackage
		  // cannot be loaded, the error propagates and the class cannot be used.
		  System.loadLibrary( "ProtectorNative" );
	  } 

	  // Implemented in the ProtectorNative library
	  private native PackageInfoClassificationBean scanPackage(IApplicationContext context, PackageInfo packageInfo, ISignatureDatabaseReaderFacade readerFacade);
	  /**
	   * Analyze a package 
	   * @param context
	   * @param packageInfo
	   * @param eventType
	   * @return
	   */
	  private PackageInfoClassificationBean analyzePackage(IApplicationContext context, PackageInfo packageInfo, MalwareEventTypeEnum eventType){
		  // Rejects a null package, package name or data directory before the native call; a null
		  // applicationInfo fails on this check with a NullPointerException instead.
		  if (packageInfo == null || packageInfo.applicationInfo.dataDir == null || packageInfo.packageName == null) {
			  throw new InvalidParameterException();
		  }
		  
		  // The native result is used without a null check, so scanPackage must return a bean that
		  // carries a classification.
		  PackageInfoClassificationBean classification = scanPackage(context, packageInfo, this.readerFacade);
		  
		  ClassificationEnum ce = classification.getClassificationBean().getClassification();
		  
		  // Only MALICIOUS and SUSPECT verdicts become an event, tagged with the caller's event
		  // type; other verdicts save nothing.
		  if (ce.equals(ClassificationEnum.MALICIOUS) || ce.equals(ClassificationEnum.SUSPECT)) {
			  EventEntity event = ProtectorHelper.createEventEntity(context, eventType, classification, this.readerFacade);
			  this.writerFacade.saveEvent(event);
		  }

		  return classification;
	  } 
	  
	  /**
	   * Walks the whole list because several entries may share a name. For each entry with a
	   * matching name, it recomputes the installed package's checksum and returns true on the
	   * first MD5 match. A null list, an uninstalled package or no match gives false.
	   */
	  private static boolean isPackageTrusted(IApplicationContext context, List<TrustedEntity> trustedList, String packageName) {
		  if (trustedList == null) {
			  return false;
		  }
		  
		  String md5Checksum = null;
		  for (TrustedEntity trustedEntity : trustedList) {
			  if (trustedEntity.getPackageName().equals(packageName)) {
				  try {
					  md5Checksum = Checksum.getPackageChecksum(context, packageName);
				  } catch (PackageManager.NameNotFoundException e1) {
					  // Package info is unavailable, so this entry cannot match; move on to the
					  // next entry.
					  continue;
				  }
				  
				  if (md5Checksum.equals(trustedEntity.getMd5())) {
					  return true;
				  }
			  }
		  }

		  return false;
	  }
	  	  
	  /**
	   * Builds a verdict without running the scanner: a TRUSTED classification attributed to the
	   * USER_TRUSTED_LIST analyzer, tied to the package's applicationInfo.
	   */
	  private static PackageInfoClassificationBean trustedClassification(PackageInfo packageInfo) {
		  ClassificationBean cb = new ClassificationBean();
		  cb.setClassification(ClassificationEnum.TRUSTED);
		  
		  AnalyzerBean ab = new AnalyzerBean();
		  ab.setAnalyzer(AnalyzerEnum.USER_TRUSTED_LIST);
		  
		  return new PackageInfoClassificationBean(packageInfo.applicationInfo, cb, ab);
	  }
	  
	  /**
	   * Constructor: a ScanManager must be linked to a context and to a SignatureDatabaseReaderFacade
	   * @param context ScanManager's context
	   * @param readerFacade ScanManager's reader
	   * @throws InvalidParameterException if context, readerFacade or writerFacade is null
	   */
	  public ScanManager(IApplicationContext context, ISignatureDatabaseReaderFacade readerFacade, ISignatureDatabaseWriterFacade writerFacade, ScannerHandler handler) {
		  if (context == null) {
			  throw new InvalidParameterException("context is null.");
		  }
		  if (readerFacade == null || writerFacade == null) {
			  throw new InvalidParameterException();
		  }
		  
		  this.context = context;
		  this.readerFacade = readerFacade;
		  this.writerFacade = writerFacade;
		  
		  // A null handler is accepted here; setHandler swaps in a no-op one.
		  this.setHandler(handler);
	  }
	  
	  /**
	   * Analyze a package looking for a malicious behavior
	   * @param packageInfo Package to be analyzed
	   * @param eventType Event Type
	   * @return
	   */
	  public final PackageInfoClassificationBean classify(PackageInfo packageInfo, MalwareEventTypeEnum eventType) {
		  if (packageInfo == null || eventType == null) {
			  throw new InvalidParameterException();
		  }
		  
		  // Re-read on every call, so edits to the trusted list apply to the next classify without
		  // rebuilding the manager.
		  List<TrustedEntity> trustedList = this.readerFacade.getPackagesInTrustedListFromAll();
		  if (isPackageTrusted(this.context, trustedList, packageInfo.packageName)) {
			  return trustedClassification(packageInfo);
		  } else {
			  return analyzePackage(this.context, packageInfo, eventType);
		  }
	  }
	  
	  /**
	   * Start a scan operation on the device
	   * @return List of packages classified informing malwares and suspicious packages
	   * @throws ScanDeviceIsRunningException  Scanning is already running and cannot be restarted
	   */
	  public final List<PackageInfoClassificationBean> scanDevice() throws ScanDeviceIsRunningException {
		  // The check and the set share one lock for every instance, as the flag does.
		  synchronized (ScanManager.class) {
			  // A second caller, from any instance, fails at once instead of waiting for the
			  // running scan.
			  if (scanning) {
				  throw new ScanDeviceIsRunningException();
			  }
			  scanning = true;
		  }
		  try {
			return scanInstalledPackages();
		  } finally {
			  // Cleared even when the scan throws, so one failed scan does not block later ones.
			  scanning = false;
		  }
	  }

	  /**
	   * Scan packages installed on the device
	   * @return List of packages installed on the device
	   */
	  private List<PackageInfoClassificationBean> scanInstalledPackages() {
		  // Clears a stop left over from a previous scan; a stop() issued before this line is
		  // therefore lost.
		  this.handler.restartHandler();
		  this.handler.changeStatus(ScannerStatusEnum.SCANNING);
		  
		  PackageManager pm = this.context.getPackageManager();
		  List<PackageInfoClassificationBean> classificationList = new ArrayList<PackageInfoClassificationBean>();
		  // 1-based count of classified packages, sent with each message as the already-analyzed
		  // total.
		  int packageIndex = 1;
		  int totalOfMaliciousFound = 0;
		  int totalOfSuspiciousFound = 0;
		  
		  PackageInfo packageInfo = null;
		  PackageInfoClassificationBean pib = null;
		  List<TrustedEntity> trustedList = null;
		  // Listed once with meta-data only, and full details are fetched per package below; the
		  // trusted list is also read once, so edits made during the scan are not seen.
		  List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
		  trustedList = this.readerFacade.getPackagesInTrustedListFromAll();
		  
		  // Counts every listed package, including any that are later skipped because their info
		  // cannot be read.
		  int totalOfPackagesToBeAnalyzed = installedPackages.size();

		  for (PackageInfo pi : installedPackages) {
			  // Checked before each package, so the package in progress always finishes and is
			  // reported before the loop exits.
			  if (this.handler.isStopped()) {
				  break;
			  }
			  packageInfo = null;
			  try {
				  // Re-queries with receivers, services, meta-data and permissions so the native
				  // scanner sees those components; a package removed since the listing throws and
				  // is only logged.
				  packageInfo = pm.getPackageInfo(pi.packageName, PackageManager.GET_RECEIVERS
						  			| PackageManager.GET_SERVICES | PackageManager.GET_META_DATA
						  			| PackageManager.GET_PERMISSIONS);
			  } catch (PackageManager.NameNotFoundException e) {
				  DebugLogger log = new DebugLogger(this.context);
				  log.logDebug("Error trying to get info from package " + pi.packageName, e);
			  }
			  
			  pib = null;
			  // A skipped package adds no result and no message, and does not advance the index.
			  if (packageInfo != null) {
			  	if (isPackageTrusted(this.context, trustedList, pi.packageName)) {
			  		pib = trustedClassification(packageInfo);
			  	} else {
			  		pib = analyzePackage(this.context, packageInfo, MalwareEventTypeEnum.PACKAGE_IS_CLASSIFIED);
			  	}
			  	// Example: verdicts MALICIOUS, TRUSTED, SUSPECT produce messages with (malicious,
			  	// suspicious) counts (1,0), (1,0), (1,1) at indexes 1, 2 and 3.
			  	if (pib.getClassificationBean().getClassification() == ClassificationEnum.MALICIOUS) {
			  		totalOfMaliciousFound++;
			  	} else if (pib.getClassificationBean().getClassification() == ClassificationEnum.SUSPECT) {
			  		totalOfSuspiciousFound++;
			  	}
			  	this.handler.sendMessage(new ScannerMessage(totalOfPackagesToBeAnalyzed, packageIndex, totalOfMaliciousFound, totalOfSuspiciousFound, packageInfo.packageName, pib));
			  	packageIndex++;
			  	classificationList.add(pib);
			  }
		  }
		  
		  // STOPPED is reported only if stop() was called, and the partial list is still returned;
		  // if a package throws above, no final status is sent and the exception reaches
		  // scanDevice.
		  if (this.handler.isStopped()) {
			  this.handler.changeStatus(ScannerStatusEnum.STOPPED);
		  } else {
			  this.handler.changeStatus(ScannerStatusEnum.FINISHED);
		  }
		  
		  return classificationList;
	  }

	/**
	 * Return the callback handler
	 * @return callback handler
	 */
	public final ScannerHandler getHandler() {
		return handler;
	}

	/**
	 * Register a new callback handler   
	 * @param handler to be registered
	 */
	public final void setHandler(ScannerHandler handler) {
		// Null becomes a fresh no-op handler, so the field is never null.
		if (handler == null) {
			this.handler = new ScannerHandler(){
				@Override
				protected void handlerMessage(ScannerMessage sm) {}

				@Override
				protected void handlerStatus(ScannerStatusEnum sse) {}
				
			};
		} else {
			this.handler = handler;
		}
	}

}
