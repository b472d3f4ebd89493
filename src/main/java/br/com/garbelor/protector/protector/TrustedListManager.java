/*
 * Manages the user's trusted packages. Each entry stores a package name together with the checksum
 * that Checksum computes for the installed package. Adding and checking trust both recompute the
 * checksum, so a trust check counts only entries matching the current checksum. A package whose
 * file changed therefore reads as untrusted. Removing and listing instead match by name across all
 * entries the reader returns.
 */
package br.com.garbelor.protector.protector;

import android.content.pm.PackageManager;

import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseReaderFacade;
import br.com.garbelor.protector.databaseconnection.ISignatureDatabaseWriterFacade;
import br.com.garbelor.protector.databaseconnection.entities.TrustedEntity;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.PackageNotFoundException;
import br.com.garbelor.protector.utils.Checksum;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Gerencia a lista de pacotes seguros: cada pacote é guardado com o MD5 do seu arquivo.
 */
public class TrustedListManager {

	private IApplicationContext context;
	private ISignatureDatabaseReaderFacade reader;
	private ISignatureDatabaseWriterFacade writer;

	public TrustedListManager(IApplicationContext context, ISignatureDatabaseReaderFacade reader, ISignatureDatabaseWriterFacade writer) {
		this.context = context;
		this.reader = reader;
		this.writer = writer;
	}

	/**
	 * An empty name throws InvalidParameterException, and a package that is not installed throws
	 * PackageNotFoundException. Both happen before the writer is called.
	 */
	public void addToTrustedList(String packageName) throws PackageNotFoundException {
		this.writer.addPackageToTrustedList(packageName, packageChecksum(packageName));
	}

	public void removeFromTrustedList(String packageName) {
		if (Strings.isNullOrEmpty(packageName)) {
			throw new InvalidParameterException("packageName is null or empty");
		}
		// Every entry with this name is removed by its own checksum. If a package was added at two
		// different checksums, both entries go.
		for (TrustedEntity trusted : this.reader.getPackagesInTrustedListFromAll()) {
			if (packageName.equals(trusted.getPackageName())) {
				this.writer.removePackageFromTrustedList(trusted.getMd5());
			}
		}
	}

	public List<String> getTrustedPackages() {
		return trustedPackages(true);
	}

	public List<String> getTrustedPackagesNotInstalled() {
		return trustedPackages(false);
	}

	/**
	 * The entry must match the checksum of the file installed now, not just the name.
	 */
	public boolean isPackageTrusted(String packageName) throws PackageNotFoundException {
		return this.reader.countPackagesInTrustedList(packageChecksum(packageName)) > 0;
	}

	private String packageChecksum(String packageName) throws PackageNotFoundException {
		if (Strings.isNullOrEmpty(packageName)) {
			throw new InvalidParameterException("packageName is null or empty");
		}
		try {
			return Checksum.getPackageChecksum(this.context, packageName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new PackageNotFoundException(e);
		}
	}

	private List<String> trustedPackages(boolean installed) {
		List<String> result = new ArrayList<String>();
		for (TrustedEntity trusted : this.reader.getPackagesInTrustedListFromAll()) {
			String packageName = trusted.getPackageName();
			// The contains check keeps one copy of a name that has several entries. Because of
			// short-circuiting, a name already listed is not checked for installation again.
			if (!result.contains(packageName) && isInstalled(packageName) == installed) {
				result.add(packageName);
			}
		}
		return result;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra data. The call only tests whether the package exists, and
			// its result is discarded.
			this.context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
