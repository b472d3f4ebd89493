package br.com.garbelor.protector.databaseconnection.entities;

public class SignatureEntity extends IProtectorEntity {
	public static final String TABLE_NAME = "signatures";
	public static final String IX_HASH = "signature_hash_ix";

	public static final String FIELD_HASH = "hash";
	public static final String FIELD_MALICIOUS = "malicious";
	public static final String FIELD_SIGNATURE_FILE_ID = "signature_file_id";

	private String hash;
	/**
	 * Boxed, so null means not set, which is distinct from false.
	 */
	private Boolean malicious;
	private SignatureFileEntity signaturesFile;

	/**
	 * Get signature file attached to signature
	 * @return
	 */
	public SignatureFileEntity getSignaturesFile() {
		return signaturesFile;
	}

	/**
	 * Set signature file attached to signature
	 * @param signatureFile
	 */
	public void setSignaturesFile(SignatureFileEntity signatureFile) {
		this.signaturesFile = signatureFile;
	}

	/**
	 * Get signature hash
	 * @return
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Set hash of the signature
	 * @param hash
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Is malicious?
	 * @return
	 */
	public boolean isMalicious() {
		// Unboxes malicious, so it must be set first or this throws NullPointerException. Use
		// getMalicious when null is possible.
		return malicious;
	}

	/**
	 * Is malicious?
	 * @return
	 */
	public Boolean getMalicious() {
		return malicious;
	}

	/**
	 * Set the signature is malicious
	 * @param malicious
	 */
	public void setMalicious(Boolean malicious) {
		this.malicious = malicious;
	}
}
