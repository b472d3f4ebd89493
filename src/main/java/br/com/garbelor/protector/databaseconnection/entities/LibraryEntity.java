package br.com.garbelor.protector.databaseconnection.entities;

import java.util.Date;

public class LibraryEntity extends IProtectorEntity {
	
	public static final String TABLE_NAME = "libconfig";
	public static final String FIELD_LIB_INSTALL_DATE = "libinstalldate";
	
	private Date libInstallDate;
	
	/**
	 * Return the date of library install
	 * 
	 * @return
	 * 			Date
	 */
	public Date getLibInstallDate() {
		return libInstallDate;
	}
	
	/**
	 * Set the library's install date
	 * 
	 * @param libInstallDate
	 */
	public void setLibInstallDate(Date libInstallDate) {
		// Keeps the caller's Date object itself, so changing that object later changes the stored
		// install date.
		this.libInstallDate = libInstallDate;
	}

}
