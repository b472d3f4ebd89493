package br.com.garbelor.protector.databaseconnection.entities;

/**
 * Row of the trusted table, pairing a file hash with a package name.
 */
public class TrustedEntity extends IProtectorEntity {

	public static final String TABLE_NAME = "trusted";
	/**
	 * The MD5 value is stored in the hashfile column, not in one named md5.
	 */
	public static final String FIELD_MD5 = "hashfile";
	public static final String FIELD_PACKAGE_NAME = "packagename";

	private String md5;
	private String packageName;

	/**
	 * Get file MD5 hash
	 * @return
	 */
	public String getMd5() {
		return md5;
	}

	/**
	 * Set file MD5 hash
	 * @param md5
	 */
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Get package name
	 * @return
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Set package name
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
