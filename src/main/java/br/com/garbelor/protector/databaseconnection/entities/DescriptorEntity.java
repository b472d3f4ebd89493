package br.com.garbelor.protector.databaseconnection.entities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DescriptorEntity extends IProtectorEntity {

	public static final String TABLE_NAME = "descriptors";
	public static final String FIELD_VERSION = "version";

	/**
	 * Shared, stateless comparator that orders descriptors by ascending version. Both versions
	 * must be non-null.
	 */
	public static Comparator<DescriptorEntity> comparatorByVersion = new DescriptorEntityVersionComparator();

	private Integer version;
	private List<SignatureFileEntity> signatureFiles;

	/**
	 * Get version
	 * @return
	 */
	public Integer getVersion() {
		return version;
	}

	/**
	 * Set version
	 * @param version
	 */
	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * Get all signature files available at the descriptor
	 * @return
	 */
	public List<SignatureFileEntity> getSignatureFiles() {
		// The list is created on first read so callers can add through the returned list. A null
		// passed to the setter is replaced here.
		if(signatureFiles == null) {
			this.signatureFiles = new ArrayList<SignatureFileEntity>();
		}
		return this.signatureFiles;
	}

	/**
	 * Set signature files available at descriptor
	 * @param signatureFiles
	 */
	public void setSignatureFiles(List<SignatureFileEntity> signatureFiles) {
		this.signatureFiles = signatureFiles;
	}

	/**
	 * Add signature file entity to descriptor.
	 * @param signatureFile
	 */
	public void addSignatureFileEntity(SignatureFileEntity signatureFile) {
		if(this.signatureFiles == null) {
			this.signatureFiles = new ArrayList<SignatureFileEntity>();
		}
		this.signatureFiles.add(signatureFile);
	}
}
